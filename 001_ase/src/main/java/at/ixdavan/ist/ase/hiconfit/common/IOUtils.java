/*
 * File helpers for the readers and writers: creating the folder before SolutionWriter opens a
 * file, and a reader for semicolon-separated CSV files.
 */
package at.ixdavan.ist.ase.hiconfit.common;

import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

@UtilityClass
public class IOUtils {
    /**
     * Creates the folder and its parents when it does not exist yet.
     */
    public static void checkAndCreateFolder(@NonNull String path) {
        File folder = new File(path);
        // exists is checked first because mkdirs also returns false when the folder is already
        // there.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IllegalStateException("Cannot create the folder " + path);
        }
    }

    /**
     * @return a reader of ';'-separated values
     */
    public static CSVReader getCSVReader(@NonNull InputStream inputStream) {
        // The charset is set to UTF-8 so that reading does not depend on the platform default.
        return new CSVReaderBuilder(new InputStreamReader(inputStream, StandardCharsets.UTF_8))
                .withCSVParser(new CSVParserBuilder().withSeparator(';').build())
                .build();
    }
}
