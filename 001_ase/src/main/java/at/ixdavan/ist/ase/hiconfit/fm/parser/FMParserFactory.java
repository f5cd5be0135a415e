/*
 * Hands out the parser for a feature model file through one shared instance. The choice rests only
 * on the lower-cased name's extension, so Phone.XML gets a FeatureIDEParser and any other name
 * fails with FeatureModelParserException.
 */
package at.ixdavan.ist.ase.hiconfit.fm.parser;

import at.ixdavan.ist.ase.hiconfit.fm.core.AbstractRelationship;
import at.ixdavan.ist.ase.hiconfit.fm.core.CTConstraint;
import at.ixdavan.ist.ase.hiconfit.fm.core.Feature;

import lombok.Getter;
import lombok.NonNull;

/**
 * Picks the parser of a feature model file by the extension of its name.
 */
public class FMParserFactory {
    @Getter
    private static final FMParserFactory instance = new FMParserFactory();

    private FMParserFactory() {
    }

    /**
     * Each call returns a new parser, so callers never share one.
     */
    public FeatureModelParser<Feature, AbstractRelationship<Feature>, CTConstraint> getParser(@NonNull String fileName) throws FeatureModelParserException {
        if (fileName.toLowerCase().endsWith(".xml")) {
            return new FeatureIDEParser();
        }
        throw new FeatureModelParserException("No parser for " + fileName + ": a FeatureIDE model (.xml) is needed", null);
    }
}
