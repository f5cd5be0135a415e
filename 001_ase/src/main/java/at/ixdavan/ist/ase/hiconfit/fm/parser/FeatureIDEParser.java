/*
 * Reads a FeatureIDE XML file into a FeatureModel in one pass. The DOM is loaded, then the first
 * element inside struct is walked depth-first into features and relationships, and each rule under
 * constraints becomes a formula tree. parseFeature fills one shared relationship list as it
 * recurses, so a subtree's relationships come before its parent's. Every failure is rethrown as a
 * FeatureModelParserException that carries the file and the cause, from malformed XML to a missing
 * or empty struct.
 */
package at.ixdavan.ist.ase.hiconfit.fm.parser;

import at.ixdavan.ist.ase.hiconfit.fm.core.AbstractRelationship;
import at.ixdavan.ist.ase.hiconfit.fm.core.CTConstraint;
import at.ixdavan.ist.ase.hiconfit.fm.core.Feature;
import at.ixdavan.ist.ase.hiconfit.fm.core.FeatureModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import lombok.NonNull;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses a FeatureIDE XML model: the feature tree under struct, where an and element's children
 * are mandatory or optional by their mandatory attribute, an or element's children form an or
 * group and an alt element's an alternative group; the formulas of constraints/rule elements.
 */
public class FeatureIDEParser implements FeatureModelParser<Feature, AbstractRelationship<Feature>, CTConstraint> {
    /**
     * Kept after parse returns until dispose sets it to null; each parse overwrites it.
     */
    private Document document;

    @Override
    public FeatureModel<Feature, AbstractRelationship<Feature>, CTConstraint> parse(@NonNull File file) throws FeatureModelParserException {
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            // The tree's root is the first element child of struct, because children skips text
            // and whitespace nodes; an empty struct makes getFirst throw, and that is wrapped
            // below.
            Element root = children(firstElement(document.getDocumentElement(), "struct")).getFirst();
            List<AbstractRelationship<Feature>> relationships = new ArrayList<>();
            Feature rootFeature = parseFeature(root, relationships);

            List<CTConstraint> constraints = new ArrayList<>();
            // The constraints section is optional; without it the model has no cross-tree
            // constraints.
            Element constraintsElement = firstElement(document.getDocumentElement(), "constraints");
            if (constraintsElement != null) {
                for (Element rule : children(constraintsElement)) {
                    // Only the first element child of each rule is read as its formula.
                    constraints.add(parseFormula(children(rule).getFirst()));
                }
            }
            return new FeatureModel<>(rootFeature, relationships, constraints);
        } catch (Exception e) {
            throw new FeatureModelParserException("Cannot parse the feature model " + file, e);
        }
    }

    @Override
    public void dispose() {
        document = null;
    }

    /**
     * Children are parsed first, so their relationships are already in the list when this
     * feature's own are added. The tag decides the kind: alt and or give one group relationship
     * over all children. Any other tag gives one Mandatory or Optional per child, and a leaf has
     * no children, so it adds nothing.
     */
    private Feature parseFeature(Element element, List<AbstractRelationship<Feature>> relationships) {
        Feature feature = new Feature(element.getAttribute("name"));
        // description elements carry text, not features; after they are filtered out,
        // childElements and children stay index-aligned for the loop below.
        List<Element> childElements = children(element).stream().filter(e -> !e.getTagName().equals("description")).toList();
        List<Feature> children = new ArrayList<>();
        for (Element child : childElements) {
            children.add(parseFeature(child, relationships));
        }
        switch (element.getTagName()) {
            case "alt" -> relationships.add(new AbstractRelationship.Alternative<>(feature, children));
            case "or" -> relationships.add(new AbstractRelationship.Or<>(feature, children));
            default -> {
                for (int i = 0; i < children.size(); i++) {
                    // Only the exact value true makes a child mandatory; a missing attribute or
                    // any other text gives Optional.
                    relationships.add(childElements.get(i).getAttribute("mandatory").equals("true")
                            ? new AbstractRelationship.Mandatory<>(feature, children.get(i))
                            : new AbstractRelationship.Optional<>(feature, children.get(i)));
                }
            }
        }
        return feature;
    }

    /**
     * A var leaf holds a trimmed feature name and no operands. Every other tag becomes the
     * operator, with one operand per element child, parsed recursively; for example, imp over var
     * A and var B gives imp with operands A and B.
     */
    private CTConstraint parseFormula(Element element) {
        if (element.getTagName().equals("var")) {
            return new CTConstraint("var", element.getTextContent().trim(), List.of());
        }
        return new CTConstraint(element.getTagName(), null, children(element).stream().map(this::parseFormula).toList());
    }

    /**
     * Searches direct children only and returns null when none has the tag.
     */
    private static Element firstElement(Element parent, String tagName) {
        return children(parent).stream().filter(e -> e.getTagName().equals(tagName)).findFirst().orElse(null);
    }

    /**
     * Keeps element children in document order and drops text, comment and other non-element
     * nodes.
     */
    private static List<Element> children(Element parent) {
        List<Element> elements = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element element) {
                elements.add(element);
            }
        }
        return elements;
    }
}
