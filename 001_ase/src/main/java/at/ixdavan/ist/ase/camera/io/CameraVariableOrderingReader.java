package at.ixdavan.ist.ase.camera.io;

import com.opencsv.exceptions.CsvValidationException;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import lombok.experimental.UtilityClass;

/**
 * Reads variable orderings: one row of ';'-separated variable names per requirement.
 */
@UtilityClass
public class CameraVariableOrderingReader {
    /**
     * @return the orderings, or null for a null file
     */
    public static List<List<String>> read(File file) throws IOException, CsvValidationException {
        if (file == null) {
            return null;
        }
        // Blank cells are dropped, so trailing separators leave no empty names, and a row of only
        // blanks gives an empty list.
        return CameraUserRequirementReader.readRows(file).stream()
                .map(items -> Arrays.stream(items).filter(name -> !name.isBlank()).toList())
                .toList();
    }
}
