/*
 * Builds the camera knowledge base in its constructor. The fixed domains become variables in
 * declaration order, and the catalogue is read through CameraProductsReader. All products are
 * folded into one table constraint that allows only their value combinations. Each tuple's columns
 * follow getVariableList, as the vars array does, so a row's values line up with their variables.
 */
package at.ixdavan.ist.ase.hiconfit.kb.camera;

import at.ixdavan.ist.ase.camera.io.CameraProductsReader;
import at.ixdavan.ist.ase.hiconfit.cacdr_core.Solution;
import at.ixdavan.ist.ase.hiconfit.kb.core.Domain;
import at.ixdavan.ist.ase.hiconfit.kb.core.DomainType;
import at.ixdavan.ist.ase.hiconfit.kb.core.KB;

import com.opencsv.exceptions.CsvValidationException;

import java.io.IOException;
import java.util.List;

import org.chocosolver.solver.constraints.extension.Tuples;
import org.chocosolver.solver.variables.IntVar;

/**
 * The camera variables with their domains, and one constraint: a camera is one of the products of
 * the catalogue resource PRODUCTS.
 */
public class CameraKB extends KB {
    /**
     * Named in the error message when reading the products fails.
     */
    public static final String PRODUCTS = "/camera_products.csv";

    private static final List<Domain> DOMAINS = List.of(
            domain("effective_resolution", "12", "16", "20", "24", "30", "45", "61"),
            domain("display", "2.7", "3.0", "3.2"),
            domain("touch", "yes", "no"),
            domain("wifi", "yes", "no"),
            domain("nfc", "yes", "no"),
            domain("gps", "yes", "no"),
            domain("video_resolution", "HD", "Full HD", "4K", "8K"),
            domain("zoom", "1x", "3x", "10x", "30x", "40x"),
            domain("weight", "250", "300", "400", "450", "600", "650", "700", "740", "750", "800"),
            domain("price", "300", "400", "600", "700", "800", "900", "1000", "1500", "2500", "3000", "3500", "4000"));

    private static Domain domain(String name, String... values) {
        // No choco values are given, so each value's choco value is its index; for example,
        // display 3.0 is 1.
        return new Domain(name, DomainType.INT, List.of(values), null);
    }

    public CameraKB(boolean logKB) {
        super("CameraKB", logKB);
        DOMAINS.forEach(this::addVariable);

        List<Solution> products;
        try {
            products = CameraProductsReader.read(this);
        } catch (IOException | CsvValidationException e) {
            throw new IllegalStateException("Cannot read the products " + PRODUCTS, e);
        }
        // This uses the same order as the tuples below, because both stream getVariableList.
        IntVar[] vars = getVariableList().stream().map(v -> getIntVar(v.getName())).toArray(IntVar[]::new);
        // Tuples(true) lists allowed combinations, so the table accepts only these rows.
        Tuples tuples = new Tuples(true);
        for (Solution product : products) {
            tuples.add(getVariableList().stream()
                    .mapToInt(v -> getIntValue(v.getName(), product.getAssignment(v.getName()).getValue()))
                    .toArray());
        }
        // The lambda posts the table, and addConstraint takes it back off the model into the
        // constraint list. The text carries the product count, for example 12 products.
        addConstraint("camera is one of the " + products.size() + " products", () -> getModelKB().table(vars, tuples).post());

        logKB();
    }
}
