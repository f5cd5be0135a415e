/*
 * Reads configurations from a CSV stream whose first row names the variables and whose later rows
 * give their values, returning one Solution per data row. The header names are resolved through
 * the KB and appended to the caller's variableList, and that list then maps column i to its
 * variable. Each value must be assignable to its variable, and any mismatch aborts the whole read
 * with a SiemensException. The reader is closed on every exit, including errors.
 */
package at.ixdavan.ist.ase.siemens.io;

import at.ixdavan.ist.ase.hiconfit.cacdr_core.Assignment;
import at.ixdavan.ist.ase.hiconfit.cacdr_core.Solution;
import at.ixdavan.ist.ase.hiconfit.common.IOUtils;
import at.ixdavan.ist.ase.hiconfit.kb.core.Variable;
import at.ixdavan.ist.ase.siemens.SiemensException;
import at.ixdavan.ist.ase.siemens.SiemensKB;

import com.opencsv.CSVReader;
import com.opencsv.exceptions.CsvValidationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import lombok.NonNull;
import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

/**
 * It is responsible for reading configurations stored in a file in CSV format
 */
@UtilityClass
@Slf4j
public class SiemensCSVConfigurationReader {
    /**
     * variableList is filled by this method and should start empty, because column i is read from
     * list position i.
     */
    public static List<Solution> read(@NonNull InputStream inputStream, @NonNull List<Variable> variableList, @NonNull SiemensKB siemensKB) throws CsvValidationException, IOException, SiemensException {
        // reader for the input stream
        CSVReader reader = IOUtils.getCSVReader(inputStream);

        try {
            List<Solution> solutionList = new LinkedList<>();

            String[] items;

            // get headers = name of variables
            String[] headers = reader.readNext();
            getVariables(headers, variableList, siemensKB);

            int counter = 0;

            // read all lines from the reader
            while ((items = reader.readNext()) != null) {
                // Data rows are numbered from 1 for error messages, not counting the header.
                counter++;

                // Check that 'items' and 'headers' have the same size, throwing an exception if it is false
                if (items.length != headers.length)
                    throw new SiemensException("Record " + counter + " doesn't match with headers.");

                // get variables and their values
                List<Assignment> assignments = new ArrayList<>();
                for (int i = 0; i < items.length; i++) {
                    String var = variableList.get(i).getName();
                    String value = items[i];
                    if (!siemensKB.getVariable(var).isAssignable(value))
                        throw  new SiemensException("The value " + value + " isn't the value of the variable " + var);

                    Assignment assign = Assignment.builder()
                            .variable(var)
                            .value(value)
                            .build();
                    assignments.add(assign);
                }

                // The assignments keep the CSV column order.
                Solution solution = Solution.builder().assignments(assignments).build();
                solutionList.add(solution);
            }

            return solutionList;
        } finally {
            // Runs whether the read returns or throws, so the stream is closed on errors too.
            if (reader != null)
                reader.close();
        }
    }

    /**
     * Appends the KB variables for the header names in column order.
     */
    private static void getVariables(String[] vars, List<Variable> variableList, SiemensKB kb) {
        Arrays.stream(vars)
                .map(kb::getVariable)
                .forEachOrdered(variableList::add);
    }
}
