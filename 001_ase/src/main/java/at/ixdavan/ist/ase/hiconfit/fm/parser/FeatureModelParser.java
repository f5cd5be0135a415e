/*
 * Declares a parser that turns a feature model file into a FeatureModel typed by its feature,
 * relationship and constraint classes; after parsing, a caller may call dispose to drop what the
 * parser kept.
 */
package at.ixdavan.ist.ase.hiconfit.fm.parser;

import at.ixdavan.ist.ase.hiconfit.fm.core.AbstractRelationship;
import at.ixdavan.ist.ase.hiconfit.fm.core.CTConstraint;
import at.ixdavan.ist.ase.hiconfit.fm.core.Feature;
import at.ixdavan.ist.ase.hiconfit.fm.core.FeatureModel;

import java.io.File;

public interface FeatureModelParser<F extends Feature, R extends AbstractRelationship<F>, C extends CTConstraint> {
    FeatureModel<F, R, C> parse(File file) throws FeatureModelParserException;

    /**
     * Releases what the parser holds from the last parse.
     */
    void dispose();
}
