/*
 * Reads a variable ordering as one name per file line, returning null when no file is given.
 */
package at.ixdavan.ist.ase.siemens.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

@UtilityClass
@Slf4j
public class VariableOrderingReader {
    public static List<String> read(File file) throws IOException {
        if (file == null) {
            return null;
        }
        // The lines are read as UTF-8 and keep their file order.
        return Files.readAllLines(file.toPath());
    }
}
