package at.ixdavan.ist.ase.camera.io;

import at.ixdavan.ist.ase.hiconfit.cacdr_core.Assignment;
import at.ixdavan.ist.ase.hiconfit.cacdr_core.Requirement;
import at.ixdavan.ist.ase.hiconfit.common.IOUtils;
import at.ixdavan.ist.ase.hiconfit.kb.camera.CameraKB;
import at.ixdavan.ist.ase.hiconfit.kb.core.Variable;

import com.opencsv.CSVReader;
import com.opencsv.exceptions.CsvValidationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/**
 * Reads user requirements: no header, one row per requirement holding a column per variable of the
 * CameraKB in its order (empty for no requirement on it), then the ID of the product chosen.
 */
@UtilityClass
public class CameraUserRequirementReader {
    public static List<Requirement> read(@NonNull File file, @NonNull CameraKB kb) throws IOException, CsvValidationException {
        List<Variable> variables = kb.getVariableList();
        List<Requirement> requirements = new ArrayList<>();
        for (String[] items : readRows(file)) {
            List<Assignment> assignments = new ArrayList<>();
            // Column i holds the value of the i-th variable of the KB's list, so every row needs
            // at least as many columns as there are variables.
            for (int i = 0; i < variables.size(); i++) {
                // An empty cell yields no assignment; columns past the variables, such as the
                // product ID, are not read here.
                if (!items[i].isEmpty()) {
                    assignments.add(Assignment.builder().variable(variables.get(i).getName()).value(items[i]).build());
                }
            }
            requirements.add(Requirement.requirementBuilder().assignments(assignments).build());
        }
        return requirements;
    }

    /**
     * @return the product ID of each requirement, its last column
     */
    public static List<Integer> readProductIDs(@NonNull File file) throws IOException, CsvValidationException {
        // The cell is trimmed before parsing, so " 3" gives 3; a non-numeric cell throws
        // NumberFormatException.
        return readRows(file).stream().map(items -> Integer.parseInt(items[items.length - 1].trim())).toList();
    }

    /**
     * Shared with the ordering reader so both parse ';'-separated rows alike; the whole file is
     * held in memory and the stream is closed.
     */
    static List<String[]> readRows(File file) throws IOException, CsvValidationException {
        try (CSVReader reader = IOUtils.getCSVReader(new FileInputStream(file))) {
            List<String[]> rows = new ArrayList<>();
            String[] items;
            while ((items = reader.readNext()) != null) {
                rows.add(items);
            }
            return rows;
        }
    }
}
