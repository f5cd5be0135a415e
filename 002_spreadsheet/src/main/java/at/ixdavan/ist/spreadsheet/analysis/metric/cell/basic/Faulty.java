package at.ixdavan.ist.spreadsheet.analysis.metric.cell.basic;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.CellMetric;

import java.util.Locale;

/**
 * True for a cell whose comment marks it faulty: the comment holds the word "faulty", in any case.
 */
public class Faulty extends CellMetric
{
    public Faulty()
    {
        super( Domain.BOOLEAN, "FAULTY" );
    }

    @Override
    public Object computeValue( Cell cell )
    {
        // A cell without a comment yields false. Locale.ROOT keeps the lowercasing independent of
        // the default locale.
        return cell.getComment() != null && cell.getComment().toLowerCase( Locale.ROOT ).contains( "faulty" );
    }
}
