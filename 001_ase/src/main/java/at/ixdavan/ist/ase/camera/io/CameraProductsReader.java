/*
 * Loads the camera product catalogue bundled next to CameraKB into solutions. The header row is
 * read once, and each later row becomes one assignment per header column, in header order.
 */
package at.ixdavan.ist.ase.camera.io;

import at.ixdavan.ist.ase.hiconfit.cacdr_core.Assignment;
import at.ixdavan.ist.ase.hiconfit.cacdr_core.Solution;
import at.ixdavan.ist.ase.hiconfit.common.IOUtils;
import at.ixdavan.ist.ase.hiconfit.kb.camera.CameraKB;
import at.ixdavan.ist.ase.hiconfit.kb.core.KB;

import com.opencsv.CSVReader;
import com.opencsv.exceptions.CsvValidationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

@UtilityClass
public class CameraProductsReader {
    /**
     * Reads the product catalogue: a header naming the variables, then one product per row; a
     * product's ID is its index in the returned list.
     */
    public static List<Solution> read(@NonNull KB kb) throws IOException, CsvValidationException {
        // A missing resource yields null here, which getCSVReader rejects through its @NonNull
        // check; closing the reader also closes the resource stream.
        try (CSVReader reader = IOUtils.getCSVReader(CameraKB.class.getResourceAsStream(CameraKB.PRODUCTS))) {
            // The header fixes the column count: a shorter row fails with
            // ArrayIndexOutOfBoundsException, and extra cells are ignored.
            String[] headers = reader.readNext();
            List<Solution> products = new ArrayList<>();
            String[] items;
            while ((items = reader.readNext()) != null) {
                // Copied into an effectively final local so the lambda can capture it, since items
                // is reassigned by the loop.
                String[] values = items;
                // For example, the header "Price;Zoom" and the row "300;4" give two assignments,
                // Price first and then Zoom.
                products.add(Solution.builder()
                        .assignments(IntStream.range(0, headers.length)
                                .mapToObj(i -> Assignment.builder().variable(kb.getVariable(headers[i]).getName()).value(values[i]).build())
                                .toList())
                        .build());
            }
            return products;
        }
    }
}
