/*
 * Runs a chosen set of metrics over one spreadsheet and attaches their results to cells, formulas,
 * formula groups, worksheets or the spreadsheet. A caller first picks a preset with
 * initializeEvaluationMode, or adds metrics directly, and then calls analyze. For each requested
 * metric, analyze first applies the metrics it depends on, then dispatches by subject to a
 * matching apply method that walks the worksheets, cells, formula maps or partitioned formula
 * groups. Metrics reporting isDecomposable have their aggregate value copied down onto the cells
 * of the subject. The filter flags and formulaAnalysisMode are shared state read during analyze,
 * and the query methods read the requested or calculated metric sets afterwards.
 */
package at.ixdavan.ist.spreadsheet.analysis.analyzer;

import at.ixdavan.ist.spreadsheet.abstraction.formula.Formula;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Spreadsheet;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.corpus.EvaluationMode;
import at.ixdavan.ist.spreadsheet.analysis.metric.Metric;
import at.ixdavan.ist.spreadsheet.analysis.metric.MetricFactory;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.CellMetric;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha.EmptyCell;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha.PatternFinderColumn;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha.PatternFinderColumnNoBorder;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha.PatternFinderRowNoBorder;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha.StandardDeviationColumn;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha.StandardDeviationRow;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.basic.Faulty;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.basic.position.ColumnIndex;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.basic.position.RowIndex;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.basic.position.WorksheetIndex;
import at.ixdavan.ist.spreadsheet.analysis.metric.formula.FormulaMetric;
import at.ixdavan.ist.spreadsheet.analysis.metric.formula.advanced.smell.hermans.ConditionalComplexity;
import at.ixdavan.ist.spreadsheet.analysis.metric.formula.advanced.smell.hermans.MultipleOperations;
import at.ixdavan.ist.spreadsheet.analysis.metric.formula.advanced.smell.hermans.MultipleReferences;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.FormulaCellMetric;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.cunha.ReferenceToEmptyCells;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.formula.DuplicatedCalculations;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.formula.DuplicatedFormulas;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.formula.LongCalculationChain;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.iws.ChangingFormulas;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.iws.ChangingWorksheets;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.iws.FeatureEnvy;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.iws.MiddleMan;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.FormulaGroupMetric;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.hermans.DuplicatedFormulaGroups;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.hermans.SimilarFormulaGroups;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.novel.GroupDistance;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.novel.InconsistentReference;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.novel.MissingHeader;
import at.ixdavan.ist.spreadsheet.analysis.metric.spreadsheet.SpreadsheetMetric;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.formula.UniqueFormulas;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.formulagroup.FormulaGroups;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.formulagroup.PartitionOperations;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.formulagroup.PartitionedFormulaGroups;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha.EmptyCells;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha.PatternFinderCombined;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha.PatternFinderCombinedNoBorder;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha.PatternFinderRow;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha.StandardDeviation;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans.FeatureEnvyCells;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans.FeatureEnvyConnections;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans.Intimacy;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans.MiddleManCells;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans.MiddleManConnections;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans.MiddleManConnectionsStrict;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans.ShotgunFormulas;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans.ShotgunWorksheets;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel.DuplicateFormulaGroups;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel.FormulaGroupDistance;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel.InconsistentFormulaGroupReferences;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel.InconsistentReferenceDimensions;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel.MissingHeaders;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel.OverburdenedWorksheetBlocks;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel.OverburdenedWorksheetGroups;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel.UnrelatedNeighbours;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic.Columns;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic.Rows;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic.cell.BlankCells;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic.cell.BooleanCells;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic.cell.Cells;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic.cell.ErrorCells;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic.cell.FormulaCells;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic.cell.NumericCells;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic.cell.StringCells;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.composed.reference.IncomingReferencedCells;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.composed.reference.OutgoingReferencedAreas;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.composed.reference.OutgoingReferencedCells;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroupExtension;

import java.util.HashSet;
import java.util.Set;

public class AnalyzeEngine
{
    /**
     * Every initializeEvaluationMode call restores these defaults. All four filter defaults are
     * true, so nothing is skipped unless a preset turns a filter off.
     */
    public static final boolean ANALYZE_EMPTY_SPREADSHEETS_DEFAULT_SETTING = true;
    public static final boolean ANALYZE_EMPTY_WORKSHEETS_DEFAULT_SETTING = true;
    public static final boolean ANALYZE_UNCONNECTED_WORKSHEETS_DEFAULT_SETTING = true;
    public static final boolean ANALYZE_EMPTY_CELLS_DEFAULT_SETTING = true;
    public static final boolean DECOMPOSE_METRICS_DEFAULT_SETTING = false;
    
    /**
     * With this default, formula metrics are calculated once per distinct formula in each
     * worksheet, not once per distinct formula across the whole spreadsheet.
     */
    public static final FormulaAnalysisMode FORMULA_ANALYSIS_MODE_DEFAULT_SETTING = FormulaAnalysisMode.UNIQUE_FORMULA_PER_WORKSHEET;
    
    /**
     * When false, applySpreadsheetMetric skips a spreadsheet whose worksheet list is empty. No
     * preset in this class changes it.
     */
    protected boolean analyzeEmptySpreadsheets = ANALYZE_EMPTY_SPREADSHEETS_DEFAULT_SETTING;
    /**
     * When false, applyWorksheetMetric skips worksheets whose isEmpty() is true. Every preset that
     * sets a filter sets this one to false. Cell, formula, formula-cell and group metrics ignore
     * it.
     */
    protected boolean analyzeEmptyWorksheets = ANALYZE_EMPTY_WORKSHEETS_DEFAULT_SETTING;
    /**
     * When false, applyWorksheetMetric skips worksheets that have no reference to or from another
     * worksheet. Only initializeExclusiveInterworksheetsmellAnalysisMode turns it off.
     */
    protected boolean analyzeUnconnectedWorksheets = ANALYZE_UNCONNECTED_WORKSHEETS_DEFAULT_SETTING;
    /**
     * When false, applyCellMetric skips blank cells. The other apply methods do not read it.
     * Decomposed values from spreadsheet and worksheet metrics still reach blank cells.
     */
    protected boolean analyzeEmptyCells = ANALYZE_EMPTY_CELLS_DEFAULT_SETTING;
    protected boolean decomposeMetrics = DECOMPOSE_METRICS_DEFAULT_SETTING;
    
    /**
     * Selects which formula map applyFormulaMetric iterates: the spreadsheet-wide map or each
     * worksheet's own map.
     */
    protected FormulaAnalysisMode formulaAnalysisMode = FORMULA_ANALYSIS_MODE_DEFAULT_SETTING;    
    
    /**
     * Metrics requested for the next analyze. Being a HashSet, it has no defined iteration order,
     * and a metric equal to one already present is not added again. initializeEvaluationMode
     * empties it.
     */
    protected Set< Metric > metricsToCalculate = new HashSet< Metric >();
    /**
     * Metrics applied during the current or latest analyze, including dependencies that were never
     * requested. applyMetric uses it to avoid recomputing dependencies, and the getters report
     * from it. analyze clears it at the start of each run.
     */
    protected Set< Metric > calculatedMetrics = new HashSet< Metric >();
    
    /**
     * Set and read only through setPropertiesImportOption and usesPropertyFileImport. The analysis
     * code here does not consult it.
     */
    private boolean importUsingPropertiesFile = false;
    
    /**
     * Adds to the requested set for the next analyze. initializeEvaluationMode clears that set, so
     * direct additions must come after the mode is chosen or they are lost.
     */
    public void addMetricToCalculate( Metric metricToAdd )
    {
        metricsToCalculate.add( metricToAdd );
    }
    
    /**
     * Bulk form of addMetricToCalculate. The same ordering rule applies: call it after
     * initializeEvaluationMode.
     */
    public void addMetricsToCalculate( Set< Metric > metricsToAdd )
    {
        metricsToCalculate.addAll( metricsToAdd );
    }
    
    /**
     * Each call starts from an empty calculated set, so results recorded by a previous spreadsheet
     * do not suppress dependency calculation for this one. The loop itself does not check
     * calculatedMetrics. A metric already applied as another metric's dependency is therefore
     * applied again when its own turn in the set comes.
     */
    public void analyze( Spreadsheet spreadsheet ) throws Exception
    {
        calculatedMetrics.clear();
        
        for( Metric metric : metricsToCalculate )
        {
            applyMetric( metric, spreadsheet );
        }
    }
    
    /**
     * Works depth first. If A depends on B and B depends on C, applyMetric(A) applies C, then B,
     * then A, and records each as it finishes. Because a metric is recorded only after it has been
     * applied, dependencies must not form a cycle; a cycle would recurse until the stack
     * overflows.
     */
    private void applyMetric( Metric metric, Spreadsheet spreadsheet )
    {
        if( metric.hasDependentMetrics() )
        {
            for( Metric dependentMetric : metric.getDependentMetrics() )
            {
                // The check is only on membership in calculatedMetrics. A dependency shared by
                // several metrics is computed once per analyze as long as it is reached through
                // this branch.
                if( !calculatedMetrics.contains( dependentMetric ) )
                {
                    applyMetric( dependentMetric, spreadsheet );
                }
            }
        }        
        
        // Each cast below assumes the metric's subject matches its class. A metric whose subject
        // does not agree with its type fails with a ClassCastException. A subject with no case
        // here is computed by nothing but still recorded at the end.
        switch( metric.subject )
        {
            case CELL:
                applyCellMetric( (CellMetric)metric, spreadsheet );
                break;
                
            case SPREADSHEET:
                applySpreadsheetMetric( (SpreadsheetMetric)metric, spreadsheet );
                break;
                
            case FORMULA:
                applyFormulaMetric( (FormulaMetric)metric, spreadsheet );
                break;
                
            case FORMULA_CELL:
                applyFormulaCellMetric( (FormulaCellMetric)metric, spreadsheet );
                break;
                
            case PARTITIONED_FORMULA_GROUP:
                applyFormulaGroupMetric( (FormulaGroupMetric)metric, spreadsheet );
                break;
                
            case WORKSHEET:
                applyWorksheetMetric( (WorksheetMetric)metric, spreadsheet );
                break;
        }
        
        // Recording happens after dispatch so that getAnalyzedMetricsForSubject and the dependency
        // check see only metrics that have been applied.
        calculatedMetrics.add( metric );
    }
    
    /**
     * Visits every cell of every worksheet, in the order returned by the spreadsheet and
     * worksheet. Empty or unconnected worksheets are not filtered here. Nothing is copied down,
     * because the metric is already stored per cell by calculate.
     */
    private void applyCellMetric( CellMetric metric, Spreadsheet spreadsheet )
    {
        for( Worksheet worksheet : spreadsheet.getWorksheets() )
        {
            for( Cell cell : worksheet.getCells() )
            {
                // Blank cells are skipped only when the flag is off. With the default of true, a
                // blank cell is passed to calculate like any other.
                if( !analyzeEmptyCells && cell.isBlankCell() ) continue;
                
                metric.calculate( cell );
            }
        }
    }

    /**
     * Computes each distinct formula once and, for decomposable metrics, copies the stored value
     * to every cell that holds that formula. For example, if one formula appears in three
     * worksheets, spreadsheet mode calculates it once and writes to all its cells. Worksheet mode
     * calculates it three times, once per worksheet map, and each pass writes only to that
     * worksheet's cells.
     */
    private void applyFormulaMetric( FormulaMetric metric, Spreadsheet spreadsheet )
    {
        Object value;
        
        switch( formulaAnalysisMode )
        {
            case UNIQUE_FORMULA_PER_SPREADSHEET:
                for( Formula formula : spreadsheet.getFormulaMap().keySet() )
                {
                    metric.calculate( formula );
                    
                    if( metric.isDecomposable() )
                    {
                        // calculate stores its result on the formula, so the value is read back
                        // from there before being spread to the cells.
                        value = formula.getMetricValue( metric );
                    
                        for( Cell formulaCell : spreadsheet.getFormulaMap().get( formula ) )
                        {
                            formulaCell.putMetric( metric, value );
                        }
                    }
                }
                
                break;
                
            // The default label also routes any other mode value to the per-worksheet path.
            case UNIQUE_FORMULA_PER_WORKSHEET:
            default:
                
                for( Worksheet worksheet : spreadsheet.getWorksheets() )
                {
                    for( Formula formula : worksheet.getFormulaMap().keySet() )
                    {
                        metric.calculate( formula );
                        
                        if( metric.isDecomposable() )
                        {
                            value = formula.getMetricValue( metric );
        
                            for( Cell formulaCell : worksheet.getFormulaMap().get( formula ) )
                            {
                                formulaCell.putMetric( metric, value );
                            }
                        }
                    }
                }
            
                break;
        }
    }

    /**
     * Restricted to cells reporting isFormulaCell. There is no blank-cell or empty-worksheet
     * filter, and no copy-down step, since results are stored on the formula cells themselves.
     */
    private void applyFormulaCellMetric( FormulaCellMetric metric, Spreadsheet spreadsheet )
    {
        for( Worksheet worksheet : spreadsheet.getWorksheets() )
        {
            for( Cell cell : worksheet.getCells() )
            {
                if( cell.isFormulaCell() ) metric.calculate( cell );
            }
        }
    }
    
    /**
     * Each worksheet is expected to carry a PartitionedFormulaGroupExtension. The returned
     * extension is cast to that type before its groups are read. For a decomposable metric, each
     * group's value is written to each cell in that group. A cell that appears in more than one
     * group keeps the value of the group visited last.
     */
    private void applyFormulaGroupMetric( FormulaGroupMetric metric, Spreadsheet spreadsheet )
    {
        Object value;
        
        for( Worksheet worksheet : spreadsheet.getWorksheets() )
        {
            PartitionedFormulaGroupExtension extension = (PartitionedFormulaGroupExtension)worksheet.getExtension( PartitionedFormulaGroupExtension.class );
            
            for( PartitionedFormulaGroup group : extension.getGroupSet() )
            {
                metric.calculate( group );
                
                if( metric.isDecomposable() )
                {
                    value = group.getMetricValue( metric );
                    
                    for( Cell groupCell : group.getCells() )
                    {
                        groupCell.putMetric( metric, value );
                    }
                }
            }
        }
    }
    
    /**
     * The spreadsheet is skipped only when both conditions hold: the flag is off and the
     * spreadsheet has no worksheets. For a decomposable metric, the single spreadsheet value is
     * written to every cell of every worksheet, including blank cells, regardless of
     * analyzeEmptyCells.
     */
    private void applySpreadsheetMetric( SpreadsheetMetric metric, Spreadsheet spreadsheet )
    {
        Object value;
        
        if( !analyzeEmptySpreadsheets && spreadsheet.getWorksheets().isEmpty() ) return;
        
        metric.calculate( spreadsheet );
        
        if( metric.isDecomposable() )
        {                
            value = spreadsheet.getMetricValue( metric );
            
            for( Worksheet worksheet : spreadsheet.getWorksheets() )
            {
                for( Cell cell : worksheet.getCells() )
                {
                    cell.putMetric( metric, value );
                }
            }
        }
    }
    
    /**
     * Filtering happens per worksheet, so one skipped worksheet does not stop the others. A
     * decomposable metric writes its worksheet value to every cell of that worksheet.
     */
    private void applyWorksheetMetric( WorksheetMetric metric, Spreadsheet spreadsheet )
    {
        Object value;
        
        for( Worksheet worksheet : spreadsheet.getWorksheets() )
        {
            // Because of short-circuiting, the costly connection scan runs only when
            // analyzeUnconnectedWorksheets is false and the emptiness test did not already skip
            // the worksheet. For example, in exclusive mode a non-empty worksheet that neither
            // refers to nor is referred to by another worksheet is skipped.
            if( ( !analyzeEmptyWorksheets && worksheet.isEmpty() ) || 
                ( !analyzeUnconnectedWorksheets && !worksheetHasInterWorksheetConnections( worksheet ) ) ) continue;
            
            metric.calculate( worksheet );
            
            if( metric.isDecomposable() )
            {
                value = worksheet.getMetricValue( metric );
                
                for( Cell cell : worksheet.getCells() )
                {
                    cell.putMetric( metric, value );
                }
            }
        }
    }

    /**
     * Clearing and resetting first means presets never accumulate across calls. Each mode starts
     * from the defaults and an empty request set. The return value is the chosen initializer's
     * result. Several modes add no metrics and only adjust filters or the formula mode. Metrics
     * for them must be added afterwards, or analyze will calculate nothing.
     */
    public boolean initializeEvaluationMode( EvaluationMode mode ) throws Exception
    {
        clearMetricsToCalculate();
        restoreDefaultAnalysisSettings();
        
        switch( mode )
        {
            case COMPLETE:
                return initializeCompleteAnalysisMode();
               
            case SPREADSHEETS:
                return initializeSpreadsheetbasedAnalysisMode();
                
            case WORKSHEETS:
                return initializeCompleteWorksheetAnalysisMode();
            
            case NIER_2017_METRICS:
                return initializeNier2017MetricsAnalysisMode();
                
            case AREAREFERENCES:
                return initializeAreaReferenceAnalysisMode();
                
            case SMELLS_COMPLETE:
                return initializeCompleteSmellAnalysisMode();
            
            case SMELLS_FORMULA_HERMANS:
                return initializeHermansFormulasmellWorksheetbasedAnalysisMode();
                
            case SMELLS_FORMULA_HERMANS_SPREADSHEETBASED:
                return initializeHermansFormulasmellSpreadsheetbasedAnalysisMode();
                
            case SMELLS_FORMULA_GROUPBASED:
                return initializeFormulagroupsmellAnalysisMode();
                
            case SMELLS_INTERWORKSHEET_HERMANS:
                return initializeHermansInterworksheetsmellAnalysisMode();
                
            case SMELLS_INTERWORKSHEET_HERMANS_FORMULABASED:
                return initializeHermansFormulabasedInterworksheetsmellAnalysisMode();
                
            case SMELLS_INTERWORKSHEET_EXCLUSIVE:
                return initializeExclusiveInterworksheetsmellAnalysisMode();
                
            case SMELLS_INTERWORKSHEET_SANDBOX:
                return initializeSandboxInterworksheetsmellAnalysisMode();
                
            case SMELLS_INTERWORKSHEET_GROUPBASED:
                return initializeFormulagroupInterworksheetsmellAnalysisMode();
                
            case SMELLS_INPUT_CUNHA:
                return initializeCunhaSmellAnalysisMode();
                
            case SMELLS_INPUT_GROUPBASED:
                return initializeCunhaGroupbasedSmellAnalysisMode();
                
            case SMELLS_HERMANS:
                return initializeHermansSmellAnalysisMode();
                
            case SMELLS_NOVEL:
                return initializeNovelSmellAnalysisMode();
                
            case FORMULAGROUPS:
                return initializeFormulagroupMetricsAnalysisMode();
                
            case FORMULAGROUPRELATIONS:
                return initializeFormulagroupRelationsAnalysisMode();
                
            case SPREADSHEET_USE_CASES:
                return initializeSpreadsheetUseCasesAnalysisMode();
        }
        
        // Reached only for a mode with no case above. By then the request set is already empty and
        // the settings are back at their defaults.
        return false;
    }

    /**
     * Drops all requested metrics. It does not touch calculatedMetrics, so the getters still
     * report the last analyze.
     */
    private void clearMetricsToCalculate()
    {
        metricsToCalculate.clear();
    }
    
    /**
     * Puts every filter flag and the formula mode back to the class defaults.
     */
    private void restoreDefaultAnalysisSettings()
    {
        analyzeEmptySpreadsheets = ANALYZE_EMPTY_SPREADSHEETS_DEFAULT_SETTING;
        analyzeEmptyWorksheets = ANALYZE_EMPTY_WORKSHEETS_DEFAULT_SETTING;
        analyzeUnconnectedWorksheets = ANALYZE_UNCONNECTED_WORKSHEETS_DEFAULT_SETTING;
        analyzeEmptyCells = ANALYZE_EMPTY_CELLS_DEFAULT_SETTING;
        formulaAnalysisMode = FORMULA_ANALYSIS_MODE_DEFAULT_SETTING;
        decomposeMetrics = DECOMPOSE_METRICS_DEFAULT_SETTING;        
    }

    /**
     * Unions two presets without clearing between them, smell metrics first. Both blocks list the
     * same worksheet smells. Those entries collapse into one only if MetricFactory returns equal
     * metrics for the same class. Both presets also set analyzeEmptyWorksheets to false.
     */
    private boolean initializeCompleteAnalysisMode() throws Exception
    {
        initializeCompleteSmellAnalysisMode();
        initializeCompleteWorksheetAnalysisMode();
        
        return true;
    }
    
    /**
     * Requests cell position and fault metrics, then the smell subset, then the worksheet list.
     * The smell step adds some worksheet metrics through decompose() before the worksheet step
     * adds the same classes plainly. HashSet.add keeps an element already present, so if the two
     * forms compare equal, the decomposed one added first is the one retained.
     */
    private boolean initializeNier2017MetricsAnalysisMode() throws Exception
    {
        // add cell metrics
        addMetricToCalculate( MetricFactory.getMetric( ColumnIndex.class ) );
        addMetricToCalculate( MetricFactory.getMetric( RowIndex.class ) );
        addMetricToCalculate( MetricFactory.getMetric( WorksheetIndex.class ) );
        addMetricToCalculate( MetricFactory.getMetric( Faulty.class ) );
        
        // add smell metrics
        initializeNier2017SmellAnalysisMode();
        
        // add worksheet metrics
        initializeNier2017WorksheetAnalysisMode();
        
        return true;
    }

    /**
     * Repeats the clear and reset already done by initializeEvaluationMode and adds nothing,
     * leaving all defaults in place.
     */
    private boolean initializeSpreadsheetbasedAnalysisMode() throws Exception
    {
        clearMetricsToCalculate();
        restoreDefaultAnalysisSettings();
        
        return true;
    }    
    
    /**
     * Requests worksheet-subject metrics only: formula and group counts, smells, basic cell-type
     * counts and reference counts. None of these are wrapped in decompose(), so values stay on the
     * worksheets unless a metric reports itself decomposable anyway.
     */
    private boolean initializeCompleteWorksheetAnalysisMode() throws Exception
    {
        analyzeEmptyWorksheets = false;
        
        // formula
        addMetricToCalculate( MetricFactory.getMetric( UniqueFormulas.class ) );
        
        // formula groups
        addMetricToCalculate( MetricFactory.getMetric( FormulaGroups.class ) );
        addMetricToCalculate( MetricFactory.getMetric( PartitionedFormulaGroups.class ) );
        addMetricToCalculate( MetricFactory.getMetric( PartitionOperations.class ) );
        
        // smells
        addMetricToCalculate( MetricFactory.getMetric( EmptyCells.class ) );
        // Fully qualified because the simple name PatternFinderColumn is imported from the
        // cell-level package.
        addMetricToCalculate( MetricFactory.getMetric( at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha.PatternFinderColumn.class ) );
        addMetricToCalculate( MetricFactory.getMetric( at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha.PatternFinderColumnNoBorder.class ) );
        addMetricToCalculate( MetricFactory.getMetric( PatternFinderCombined.class ) );
        addMetricToCalculate( MetricFactory.getMetric( PatternFinderCombinedNoBorder.class ) );
        // Here the simple name is enough, since the import for PatternFinderRow binds the
        // worksheet-level class; the cell-level class is the one written out in full elsewhere.
        addMetricToCalculate( MetricFactory.getMetric( PatternFinderRow.class ) );
        addMetricToCalculate( MetricFactory.getMetric( at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha.PatternFinderRowNoBorder.class ) );
        addMetricToCalculate( MetricFactory.getMetric( StandardDeviation.class ) );
        
        addMetricToCalculate( MetricFactory.getMetric( FeatureEnvyCells.class ) );
        addMetricToCalculate( MetricFactory.getMetric( FeatureEnvyConnections.class ) );
        addMetricToCalculate( MetricFactory.getMetric( Intimacy.class ) );
        addMetricToCalculate( MetricFactory.getMetric( MiddleManCells.class ) );
        addMetricToCalculate( MetricFactory.getMetric( MiddleManConnections.class ) );
        addMetricToCalculate( MetricFactory.getMetric( MiddleManConnectionsStrict.class ) );
        addMetricToCalculate( MetricFactory.getMetric( ShotgunFormulas.class ) );
        addMetricToCalculate( MetricFactory.getMetric( ShotgunWorksheets.class ) );
  
        addMetricToCalculate( MetricFactory.getMetric( DuplicateFormulaGroups.class ) );
        addMetricToCalculate( MetricFactory.getMetric( FormulaGroupDistance.class ) );
        addMetricToCalculate( MetricFactory.getMetric( InconsistentFormulaGroupReferences.class ) );
        addMetricToCalculate( MetricFactory.getMetric( InconsistentReferenceDimensions.class ) );
        addMetricToCalculate( MetricFactory.getMetric( MissingHeaders.class ) );
        addMetricToCalculate( MetricFactory.getMetric( OverburdenedWorksheetBlocks.class ) );
        addMetricToCalculate( MetricFactory.getMetric( OverburdenedWorksheetGroups.class ) );
        addMetricToCalculate( MetricFactory.getMetric( UnrelatedNeighbours.class ) );
        
        // basic values
        addMetricToCalculate( MetricFactory.getMetric( Columns.class ) );
        addMetricToCalculate( MetricFactory.getMetric( Rows.class ) );   
    
        addMetricToCalculate( MetricFactory.getMetric( BlankCells.class ) );
        addMetricToCalculate( MetricFactory.getMetric( BooleanCells.class ) );
        addMetricToCalculate( MetricFactory.getMetric( Cells.class ) );
        addMetricToCalculate( MetricFactory.getMetric( ErrorCells.class ) );
        addMetricToCalculate( MetricFactory.getMetric( FormulaCells.class ) );
        addMetricToCalculate( MetricFactory.getMetric( NumericCells.class ) );
        addMetricToCalculate( MetricFactory.getMetric( StringCells.class ) );
    
        addMetricToCalculate( MetricFactory.getMetric( IncomingReferencedCells.class ) );
        addMetricToCalculate( MetricFactory.getMetric( OutgoingReferencedCells.class ) );
        addMetricToCalculate( MetricFactory.getMetric( OutgoingReferencedAreas.class ) );
        
        return true;
    }
    
    /**
     * Requests the same worksheet metrics, in the same order, as
     * initializeCompleteWorksheetAnalysisMode. It is kept separate so the Nier preset can call it.
     * Changes meant for both presets must be made in both lists.
     */
    private boolean initializeNier2017WorksheetAnalysisMode() throws Exception
    {
        analyzeEmptyWorksheets = false;
        
        // formula
        addMetricToCalculate( MetricFactory.getMetric( UniqueFormulas.class ) );
        
        // formula groups
        addMetricToCalculate( MetricFactory.getMetric( FormulaGroups.class ) );
        addMetricToCalculate( MetricFactory.getMetric( PartitionedFormulaGroups.class ) );
        addMetricToCalculate( MetricFactory.getMetric( PartitionOperations.class ) );
        
        // smells
        addMetricToCalculate( MetricFactory.getMetric( EmptyCells.class ) );
        addMetricToCalculate( MetricFactory.getMetric( at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha.PatternFinderColumn.class ) );
        addMetricToCalculate( MetricFactory.getMetric( at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha.PatternFinderColumnNoBorder.class ) );
        addMetricToCalculate( MetricFactory.getMetric( PatternFinderCombined.class ) );
        addMetricToCalculate( MetricFactory.getMetric( PatternFinderCombinedNoBorder.class ) );
        addMetricToCalculate( MetricFactory.getMetric( PatternFinderRow.class ) );
        addMetricToCalculate( MetricFactory.getMetric( at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha.PatternFinderRowNoBorder.class ) );
        addMetricToCalculate( MetricFactory.getMetric( StandardDeviation.class ) );
        
        addMetricToCalculate( MetricFactory.getMetric( FeatureEnvyCells.class ) );
        addMetricToCalculate( MetricFactory.getMetric( FeatureEnvyConnections.class ) );
        addMetricToCalculate( MetricFactory.getMetric( Intimacy.class ) );
        addMetricToCalculate( MetricFactory.getMetric( MiddleManCells.class ) );
        addMetricToCalculate( MetricFactory.getMetric( MiddleManConnections.class ) );
        addMetricToCalculate( MetricFactory.getMetric( MiddleManConnectionsStrict.class ) );
        addMetricToCalculate( MetricFactory.getMetric( ShotgunFormulas.class ) );
        addMetricToCalculate( MetricFactory.getMetric( ShotgunWorksheets.class ) );
  
        addMetricToCalculate( MetricFactory.getMetric( DuplicateFormulaGroups.class ) );
        addMetricToCalculate( MetricFactory.getMetric( FormulaGroupDistance.class ) );
        addMetricToCalculate( MetricFactory.getMetric( InconsistentFormulaGroupReferences.class ) );
        addMetricToCalculate( MetricFactory.getMetric( InconsistentReferenceDimensions.class ) );
        addMetricToCalculate( MetricFactory.getMetric( MissingHeaders.class ) );
        addMetricToCalculate( MetricFactory.getMetric( OverburdenedWorksheetBlocks.class ) );
        addMetricToCalculate( MetricFactory.getMetric( OverburdenedWorksheetGroups.class ) );
        addMetricToCalculate( MetricFactory.getMetric( UnrelatedNeighbours.class ) );
        
        // basic values
        addMetricToCalculate( MetricFactory.getMetric( Columns.class ) );
        addMetricToCalculate( MetricFactory.getMetric( Rows.class ) );   
    
        addMetricToCalculate( MetricFactory.getMetric( BlankCells.class ) );
        addMetricToCalculate( MetricFactory.getMetric( BooleanCells.class ) );
        addMetricToCalculate( MetricFactory.getMetric( Cells.class ) );
        addMetricToCalculate( MetricFactory.getMetric( ErrorCells.class ) );
        addMetricToCalculate( MetricFactory.getMetric( FormulaCells.class ) );
        addMetricToCalculate( MetricFactory.getMetric( NumericCells.class ) );
        addMetricToCalculate( MetricFactory.getMetric( StringCells.class ) );
    
        addMetricToCalculate( MetricFactory.getMetric( IncomingReferencedCells.class ) );
        addMetricToCalculate( MetricFactory.getMetric( OutgoingReferencedCells.class ) );
        addMetricToCalculate( MetricFactory.getMetric( OutgoingReferencedAreas.class ) );
        
        return true;
    }

    /**
     * Adds no metrics. It only resets and excludes empty worksheets, so any area-reference metrics
     * must be added by the caller after this mode is chosen.
     */
    private boolean initializeAreaReferenceAnalysisMode() throws Exception
    {
        clearMetricsToCalculate();
        restoreDefaultAnalysisSettings();
        
        analyzeEmptyWorksheets = false;
        
        return true;
    }
    
    /**
     * Covers every subject except spreadsheet-level metrics. Same-named classes from different
     * packages are written fully qualified where the imports already bind the simple name to
     * another subject's class.
     */
    private boolean initializeCompleteSmellAnalysisMode() throws Exception
    {
        // Set first so the filter holds for every worksheet metric added below.
        // initializeCompleteAnalysisMode relies on this when it chains into the worksheet preset.
        analyzeEmptyWorksheets = false;
        
        // cell smells
        addMetricToCalculate( MetricFactory.getMetric( EmptyCell.class ) );
        
        // The simple names PatternFinderColumn, PatternFinderColumnNoBorder and
        // PatternFinderRowNoBorder resolve to the cell-level classes imported at the top.
        addMetricToCalculate( MetricFactory.getMetric( PatternFinderColumn.class ) );
        addMetricToCalculate( MetricFactory.getMetric( at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha.PatternFinderRow.class ) );
        addMetricToCalculate( MetricFactory.getMetric( StandardDeviationColumn.class ) );
        addMetricToCalculate( MetricFactory.getMetric( StandardDeviationRow.class ) );
        addMetricToCalculate( MetricFactory.getMetric( PatternFinderColumnNoBorder.class ) );
        addMetricToCalculate( MetricFactory.getMetric( PatternFinderRowNoBorder.class ) );
        
        // formula smells
        addMetricToCalculate( MetricFactory.getMetric( ConditionalComplexity.class ) );
        addMetricToCalculate( MetricFactory.getMetric( MultipleOperations.class ) );
        addMetricToCalculate( MetricFactory.getMetric( MultipleReferences.class ) );
        
        // formula cell smells
        addMetricToCalculate( MetricFactory.getMetric( ReferenceToEmptyCells.class ) );
        addMetricToCalculate( MetricFactory.getMetric( DuplicatedCalculations.class ) );
        addMetricToCalculate( MetricFactory.getMetric( DuplicatedFormulas.class ) );
        addMetricToCalculate( MetricFactory.getMetric( LongCalculationChain.class ) );
        addMetricToCalculate( MetricFactory.getMetric( ChangingFormulas.class ) );
        addMetricToCalculate( MetricFactory.getMetric( ChangingWorksheets.class ) );
        addMetricToCalculate( MetricFactory.getMetric( FeatureEnvy.class ) );
        addMetricToCalculate( MetricFactory.getMetric( MiddleMan.class ) );
        
        // formula group smells
        addMetricToCalculate( MetricFactory.getMetric( at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.hermans.ConditionalComplexity.class ) );
        addMetricToCalculate( MetricFactory.getMetric( DuplicatedFormulaGroups.class ) );
        addMetricToCalculate( MetricFactory.getMetric( at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.hermans.LongCalculationChain.class ) );
        addMetricToCalculate( MetricFactory.getMetric( at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.hermans.MultipleOperations.class ) );
        addMetricToCalculate( MetricFactory.getMetric( at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.hermans.MultipleReferences.class ) );
        addMetricToCalculate( MetricFactory.getMetric( SimilarFormulaGroups.class ) );
        addMetricToCalculate( MetricFactory.getMetric( GroupDistance.class ) );
        addMetricToCalculate( MetricFactory.getMetric( InconsistentReference.class ) );
        addMetricToCalculate( MetricFactory.getMetric( MissingHeader.class ) );
        
        // worksheet smells
        addMetricToCalculate( MetricFactory.getMetric( EmptyCells.class ) );
        addMetricToCalculate( MetricFactory.getMetric( at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha.PatternFinderColumn.class ) );
        addMetricToCalculate( MetricFactory.getMetric( at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha.PatternFinderColumnNoBorder.class ) );
        addMetricToCalculate( MetricFactory.getMetric( PatternFinderCombined.class ) );
        addMetricToCalculate( MetricFactory.getMetric( PatternFinderCombinedNoBorder.class ) );
        addMetricToCalculate( MetricFactory.getMetric( PatternFinderRow.class ) );
        addMetricToCalculate( MetricFactory.getMetric( at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha.PatternFinderRowNoBorder.class ) );
        addMetricToCalculate( MetricFactory.getMetric( StandardDeviation.class ) );
        addMetricToCalculate( MetricFactory.getMetric( FeatureEnvyCells.class ) );
        addMetricToCalculate( MetricFactory.getMetric( FeatureEnvyConnections.class ) );
        addMetricToCalculate( MetricFactory.getMetric( Intimacy.class ) );
        addMetricToCalculate( MetricFactory.getMetric( MiddleManCells.class ) );
        addMetricToCalculate( MetricFactory.getMetric( MiddleManConnections.class ) );
        addMetricToCalculate( MetricFactory.getMetric( MiddleManConnectionsStrict.class ) );
        addMetricToCalculate( MetricFactory.getMetric( ShotgunFormulas.class ) );
        addMetricToCalculate( MetricFactory.getMetric( ShotgunWorksheets.class ) );
  
        addMetricToCalculate( MetricFactory.getMetric( DuplicateFormulaGroups.class ) );
        addMetricToCalculate( MetricFactory.getMetric( FormulaGroupDistance.class ) );
        addMetricToCalculate( MetricFactory.getMetric( InconsistentFormulaGroupReferences.class ) );
        addMetricToCalculate( MetricFactory.getMetric( InconsistentReferenceDimensions.class ) );
        addMetricToCalculate( MetricFactory.getMetric( MissingHeaders.class ) );
        addMetricToCalculate( MetricFactory.getMetric( OverburdenedWorksheetBlocks.class ) );
        addMetricToCalculate( MetricFactory.getMetric( OverburdenedWorksheetGroups.class ) );
        addMetricToCalculate( MetricFactory.getMetric( UnrelatedNeighbours.class ) );
        
        return true;
    }
    
    /**
     * Requests a subset of smells. Formula and worksheet smells are passed through decompose(), so
     * that after calculation their values are copied down to individual cells. The cell-level
     * NoBorder finders and the formula-cell smells need no decomposition, since they already
     * compute per cell.
     */
    private boolean initializeNier2017SmellAnalysisMode() throws Exception
    {
        analyzeEmptyWorksheets = false;
        
        // cell smells
        addMetricToCalculate( MetricFactory.getMetric( PatternFinderColumnNoBorder.class ) );
        addMetricToCalculate( MetricFactory.getMetric( PatternFinderRowNoBorder.class ) );
        
        // formula and formula cell smells
        addMetricToCalculate( MetricFactory.getMetric( ReferenceToEmptyCells.class ) );
        // Under the default per-worksheet formula mode, a decomposed formula value is copied to
        // every cell holding that formula in the same worksheet.
        addMetricToCalculate( MetricFactory.getMetric( ConditionalComplexity.class ).decompose() );
        addMetricToCalculate( MetricFactory.getMetric( MultipleOperations.class ).decompose() );
        addMetricToCalculate( MetricFactory.getMetric( MultipleReferences.class ).decompose() );
        addMetricToCalculate( MetricFactory.getMetric( DuplicatedCalculations.class ) );
        addMetricToCalculate( MetricFactory.getMetric( DuplicatedFormulas.class ) );
        addMetricToCalculate( MetricFactory.getMetric( LongCalculationChain.class ) );
        addMetricToCalculate( MetricFactory.getMetric( FeatureEnvy.class ) );
        addMetricToCalculate( MetricFactory.getMetric( ChangingFormulas.class ) );
        addMetricToCalculate( MetricFactory.getMetric( ChangingWorksheets.class ) );
        
        // worksheet smells
        addMetricToCalculate( MetricFactory.getMetric( Intimacy.class ).decompose() );
        addMetricToCalculate( MetricFactory.getMetric( MiddleManCells.class ).decompose() );
        addMetricToCalculate( MetricFactory.getMetric( ShotgunFormulas.class ).decompose() );
        addMetricToCalculate( MetricFactory.getMetric( ShotgunWorksheets.class ).decompose() );
        addMetricToCalculate( MetricFactory.getMetric( OverburdenedWorksheetGroups.class ).decompose() );
        addMetricToCalculate( MetricFactory.getMetric( InconsistentFormulaGroupReferences.class ).decompose() );
        addMetricToCalculate( MetricFactory.getMetric( MissingHeaders.class ).decompose() );
        
        return true;
    }
    
    /**
     * Adds no metrics. It resets the settings and excludes empty worksheets, leaving the formula
     * mode per worksheet.
     */
    private boolean initializeHermansFormulasmellWorksheetbasedAnalysisMode() throws Exception
    {
        clearMetricsToCalculate();
        restoreDefaultAnalysisSettings();
        
        analyzeEmptyWorksheets = false;
        
        return true;
    }
    
    /**
     * The only preset that switches formula metrics to spreadsheet-wide grouping. A formula
     * repeated across worksheets is then calculated once, and that value is copied to all of its
     * cells.
     */
    private boolean initializeHermansFormulasmellSpreadsheetbasedAnalysisMode() throws Exception
    {
        clearMetricsToCalculate();
        restoreDefaultAnalysisSettings();
        
        analyzeEmptyWorksheets = false;
        formulaAnalysisMode = FormulaAnalysisMode.UNIQUE_FORMULA_PER_SPREADSHEET;
        
        return true;
    }
    
    /**
     * Adds no metrics. It only resets settings and excludes empty worksheets.
     */
    private boolean initializeHermansInterworksheetsmellAnalysisMode() throws Exception
    {
        clearMetricsToCalculate();
        restoreDefaultAnalysisSettings();
        
        analyzeEmptyWorksheets = false;
        
        return true;
    }    
    
    /**
     * Adds no metrics. It has the same effect on settings as the other flag-only presets.
     */
    private boolean initializeHermansFormulabasedInterworksheetsmellAnalysisMode() throws Exception
    {
        clearMetricsToCalculate();
        restoreDefaultAnalysisSettings();
        
        analyzeEmptyWorksheets = false;
        
        return true;
    }    
    
    /**
     * Besides excluding empty worksheets, this preset excludes worksheets without cross-worksheet
     * references. That makes applyWorksheetMetric run the connection scan for each non-empty
     * worksheet.
     */
    private boolean initializeExclusiveInterworksheetsmellAnalysisMode() throws Exception
    {
        clearMetricsToCalculate();
        restoreDefaultAnalysisSettings();
        
        analyzeEmptyWorksheets = false;
        analyzeUnconnectedWorksheets = false;
        
        return true;
    }
    
    /**
     * Adds no metrics. It only resets settings and excludes empty worksheets.
     */
    private boolean initializeSandboxInterworksheetsmellAnalysisMode() throws Exception
    {
        clearMetricsToCalculate();
        restoreDefaultAnalysisSettings();
        
        analyzeEmptyWorksheets = false;
        
        return true;
    }
    
    /**
     * Adds no metrics. Formula group metrics added later are not affected by the empty-worksheet
     * filter, since applyFormulaGroupMetric does not read it.
     */
    private boolean initializeFormulagroupsmellAnalysisMode() throws Exception
    {
        clearMetricsToCalculate();
        restoreDefaultAnalysisSettings();
        
        analyzeEmptyWorksheets = false;
        
        return true;
    }    
    
    /**
     * Adds no metrics. It only resets settings and excludes empty worksheets.
     */
    private boolean initializeFormulagroupInterworksheetsmellAnalysisMode() throws Exception
    {
        clearMetricsToCalculate();
        restoreDefaultAnalysisSettings();
        
        analyzeEmptyWorksheets = false;
        
        return true;
    }    
    
    /**
     * Adds no metrics. Cell-level metrics added later are still applied to every worksheet,
     * because applyCellMetric ignores the empty-worksheet filter.
     */
    private boolean initializeCunhaSmellAnalysisMode() throws Exception
    {
        clearMetricsToCalculate();
        restoreDefaultAnalysisSettings();
        
        analyzeEmptyWorksheets = false;
        
        return true;
    }    
    
    /**
     * Adds no metrics. It only resets settings and excludes empty worksheets.
     */
    private boolean initializeCunhaGroupbasedSmellAnalysisMode() throws Exception
    {
        clearMetricsToCalculate();
        restoreDefaultAnalysisSettings();
        
        analyzeEmptyWorksheets = false;
        
        return true;
    }    
    
    /**
     * Adds no metrics. It only resets settings and excludes empty worksheets.
     */
    private boolean initializeHermansSmellAnalysisMode() throws Exception
    {
        clearMetricsToCalculate();
        restoreDefaultAnalysisSettings();
        
        analyzeEmptyWorksheets = false;
        
        return true;
    }
    
    /**
     * Adds no metrics. It only resets settings and excludes empty worksheets.
     */
    private boolean initializeNovelSmellAnalysisMode() throws Exception
    {
        clearMetricsToCalculate();
        restoreDefaultAnalysisSettings();
        
        analyzeEmptyWorksheets = false;
        
        return true;
    }    
    
    /**
     * Adds no metrics. It only resets settings and excludes empty worksheets.
     */
    private boolean initializeFormulagroupMetricsAnalysisMode() throws Exception
    {
        clearMetricsToCalculate();
        restoreDefaultAnalysisSettings();
        
        analyzeEmptyWorksheets = false;
        
        return true;
    }
    
    /**
     * Adds no metrics. It only resets settings and excludes empty worksheets.
     */
    private boolean initializeFormulagroupRelationsAnalysisMode() throws Exception
    {
        clearMetricsToCalculate();
        restoreDefaultAnalysisSettings();
        
        analyzeEmptyWorksheets = false;
        
        return true;
    }
    
    /**
     * Adds no metrics. It only resets settings and excludes empty worksheets.
     */
    private boolean initializeSpreadsheetUseCasesAnalysisMode() throws Exception
    {
        clearMetricsToCalculate();
        restoreDefaultAnalysisSettings();
        
        analyzeEmptyWorksheets = false;
        
        return true;
    }
    
    /**
     * Reads calculatedMetrics, so the result reflects the last analyze and includes dependencies
     * that were pulled in without being requested. It is empty before any analyze. A fresh set is
     * returned, so callers may modify it without affecting the engine.
     */
    public Set< Metric > getAnalyzedMetricsForSubject( Metric.Subject subject )
    {
        Set< Metric > subjectMetrics = new HashSet< Metric >();
        
        for( Metric metric : calculatedMetrics )
        {
            if( metric.subject.equals( subject ) ) subjectMetrics.add( metric );
        }
        
        return subjectMetrics;
    }
    
    /**
     * Unlike the getters below, this reads the requested set. It answers before analyze runs and
     * ignores dependencies that only applyMetric would add.
     */
    public boolean analyzesSubject( Metric.Subject subject )
    {
        for( Metric metric : metricsToCalculate )
        {
            if( metric.subject.equals( subject ) ) return true;
        }
        
        return false;
    }
    
    /**
     * Checks requested metrics, not calculated ones. It returns true as soon as any requested
     * metric reports isDecomposable, and false for an empty request set.
     */
    public boolean hasDecomposedMetrics()
    {
        for( Metric metric : metricsToCalculate )
        {
            if( metric.isDecomposable() ) return true;
        }
        
        return false;
    }
    
    /**
     * Applies the same filter to the same calculated set as getAnalyzedMetricsForSubject, so both
     * return equal sets.
     */
    public Set< Metric > getSubjectMetrics( Metric.Subject subject )
    {
        Set< Metric > subjectMetrics = new HashSet< Metric >();
        
        for( Metric metric : calculatedMetrics )
        {
            if( metric.subject.equals( subject ) ) subjectMetrics.add( metric );
        }
        
        return subjectMetrics;
    }
    
    /**
     * Collects calculated metrics that report isDecomposable, including dependencies. This can
     * therefore differ from hasDecomposedMetrics, which looks only at requested metrics.
     */
    public Set< Metric > getDecomposedMetrics()
    {
        Set< Metric > decomposedMetrics = new HashSet< Metric >();
        
        for( Metric metric : calculatedMetrics )
        {
            if( metric.isDecomposable() ) decomposedMetrics.add( metric );
        }
        
        return decomposedMetrics;
    }
   
    /**
     * Returns true at the first cross-worksheet reference found, outgoing or incoming, so a
     * connected worksheet is usually decided early. An unconnected worksheet costs a full pass
     * over every reference of every cell. A worksheet with no cells yields false. Worksheets are
     * compared with equals.
     */
    private boolean worksheetHasInterWorksheetConnections( Worksheet worksheet )
    {
        for( Cell cell : worksheet.getCells() )
        {
            for( Cell referredCell : cell.getReferences() )
            {
                if( !referredCell.getWorksheet().equals( worksheet ) )
                {
                    return true;
                }
            }
            
            for( Cell incomingReference : cell.getIncomingReferences() )
            {
                if( !incomingReference.getWorksheet().equals( worksheet ) )
                {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Read by applyFormulaMetric. Per-spreadsheet mode keys formulas on the spreadsheet's formula
     * map, and per-worksheet mode keys them on each worksheet's own map.
     */
    public enum FormulaAnalysisMode
    {
        UNIQUE_FORMULA_PER_SPREADSHEET,
        UNIQUE_FORMULA_PER_WORKSHEET
    }

    /**
     * The engine only stores this flag. usesPropertyFileImport returns it to whoever drives the
     * import.
     */
    public void setPropertiesImportOption( boolean importUsingPropertiesFile )
    {
        this.importUsingPropertiesFile = importUsingPropertiesFile;
    }
    
    /**
     * Returns the value last passed to setPropertiesImportOption, or false if it was never called.
     */
    public boolean usesPropertyFileImport()
    {
        return importUsingPropertiesFile;
    }
}
