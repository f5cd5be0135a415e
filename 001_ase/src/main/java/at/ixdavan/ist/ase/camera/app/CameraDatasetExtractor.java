/*
 * Builds training and test CSV datasets from a file of camera user requirements, each paired with
 * a product ID. Rows are split in file order without shuffling: the test share is 20% rounded
 * down, and the rest go to training. For each requirement, getRepairs lists the requirement
 * variables whose value differs from the referenced product. That list becomes the _vo row, the
 * requirement values plus product ID become the _ur row, and one dataset row per listed variable
 * carries that name in the Diagnosis column. All six files use ';' separators, no quoting and '\n'
 * line ends, and are written under fixed names in the working directory.
 */
package at.ixdavan.ist.ase.camera.app;

import at.ixdavan.ist.ase.camera.io.CameraProductsReader;
import at.ixdavan.ist.ase.camera.io.CameraUserRequirementReader;
import at.ixdavan.ist.ase.hiconfit.cacdr_core.Solution;
import at.ixdavan.ist.ase.hiconfit.kb.camera.CameraKB;
import at.ixdavan.ist.ase.hiconfit.kb.core.Variable;

import com.opencsv.CSVWriter;
import com.opencsv.exceptions.CsvValidationException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;

public class CameraDatasetExtractor {
    private static final String trainingFile = "camera_training.csv";
    private static final String testFile = "camera_test.csv";
    /**
     * The _ur files hold one row per requirement, its values plus product ID, with no header.
     */
    private static final String diag_trainingFile = "camera_training_ur.csv";
    private static final String diag_testingFile = "camera_testing_ur.csv";
    /**
     * The _vo files hold one row per requirement listing the names of the variables that differ
     * from the product, with no header.
     */
    private static final String vo_trainingFile = "camera_training_vo.csv";
    private static final String vo_testingFile = "camera_testing_vo.csv";

    public static void main(String ... args) throws CsvValidationException, IOException {
        if (args.length != 1 || Files.notExists(Paths.get(args[0]))) {
            System.out.println("Syntax: camera_extractor.jar [path_to_ur_file]\n" +
                    "args[0] is the path to the list of inconsistent user requirements (.csv), which you want to identify the diagnosis.");
        } else {
            var cameraKB = new CameraKB(false);
            // Each product ID read from the requirement file is passed to products.get to find the
            // product the requirement is compared against.
            var products = CameraProductsReader.read(cameraKB);

            File urFile = new File(args[0]);
            if (!urFile.getName().endsWith(".csv")) {
                System.out.println("args[0] is the path to the list of inconsistent user requirements (.csv), which you want to identify the diagnosis.\n" +
                        "args[1] is the path to the list of var orderings (.csv).");
                return;
            }
            var requirements = CameraUserRequirementReader.read(urFile, cameraKB);
            // productIDs.get(i) belongs to requirements.get(i); both loops below rely on this
            // positional pairing.
            var productIDs = CameraUserRequirementReader.readProductIDs(urFile);

            // split into training, testing set with the ratio 8/2
            int numTestingItems = (int) Math.floor(requirements.size() * 0.2);
            // For example, 47 requirements give floor(9.4) = 9 test items and 38 training items;
            // fewer than 5 requirements give no test items at all.
            int numTrainingItems = requirements.size() - numTestingItems;
            System.out.println("Number of training items: " + numTrainingItems);
            System.out.println("Number of testing item: " + numTestingItems);

            // create header from the variable names of the CameraKB
            var vars = new LinkedList<>(cameraKB.getVariableList().stream().map(Variable::getName).toList());

            // write to files
            try (CSVWriter writer = new CSVWriter(new FileWriter(trainingFile), ';', CSVWriter.NO_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, "\n");
                 CSVWriter diag_writer = new CSVWriter(new FileWriter(diag_trainingFile), ';', CSVWriter.NO_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, "\n");
                 CSVWriter vo_writer = new CSVWriter(new FileWriter(vo_trainingFile), ';', CSVWriter.NO_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, "\n")) {
                // These two names are appended to vars itself, so the test header below, built
                // from the same list, also contains them.
                vars.add("ProductID");
                vars.add("Diagnosis");
                String[] headers = vars.toArray(new String[0]);
                writer.writeNext(headers);

                for (int i = 0; i < numTrainingItems; i++) {
                    var requirement = requirements.get(i);
                    int productID = productIDs.get(i);
                    var product = products.get(productID);
                    // An empty repair list still writes the _vo and _ur rows but adds no dataset
                    // row for this requirement.
                    List<String> repairs = getRepairs(requirement, product);
                    vo_writer.writeNext(repairs.toArray(new String[0]));
                    List<String> items = convertRequirementToCSV(requirement, cameraKB, productID);
                    diag_writer.writeNext(items.toArray(new String[0]));
                    // items is reused: each repair is appended, the row is written, and then the
                    // repair is removed again, so every row has the requirement values, the
                    // product ID and one variable name.
                    for (var repair: repairs) {
                        items.add(repair);
                        writer.writeNext(items.toArray(new String[0]));
                        items.remove(repair);
                    }
                }
            }

            // Same format as the training block; the header comes from vars, which already holds
            // ProductID and Diagnosis.
            try (CSVWriter writer = new CSVWriter(new FileWriter(testFile), ';', CSVWriter.NO_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, "\n");
                 CSVWriter diag_writer = new CSVWriter(new FileWriter(diag_testingFile), ';', CSVWriter.NO_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, "\n");
                 CSVWriter vo_writer = new CSVWriter(new FileWriter(vo_testingFile), ';', CSVWriter.NO_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, "\n")) {
                String[] headers = vars.toArray(new String[0]);
                writer.writeNext(headers);

                // Continues from the first index not used for training through to the last
                // requirement.
                for (int i = numTrainingItems; i < requirements.size(); i++) {
                    var requirement = requirements.get(i);
                    int productID = productIDs.get(i);
                    var product = products.get(productID);
                    List<String> repairs = getRepairs(requirement, product);
                    vo_writer.writeNext(repairs.toArray(new String[0]));
                    List<String> items = convertRequirementToCSV(requirement, cameraKB, productID);
                    diag_writer.writeNext(items.toArray(new String[0]));
                    for (var repair: repairs) {
                        items.add(repair);
                        writer.writeNext(items.toArray(new String[0]));
                        items.remove(repair);
                    }
                }
            }
        }
    }

    /**
     * Emits one cell per knowledge-base variable in getVariableList order, matching the header
     * columns. If getAssignment throws IllegalArgumentException, the cell is left empty. A null
     * assignment adds nothing for that variable. The product ID is appended last.
     */
    private static List<String> convertRequirementToCSV(Solution requirement, CameraKB cameraKB, int productID) {
        List<String> items = new LinkedList<>();
        for (var var: cameraKB.getVariableList()) {
            String varName = var.getName();
            try {
                var assignment = requirement.getAssignment(varName);
                if (assignment != null) {
                    items.add(assignment.getValue());
                }
            } catch (IllegalArgumentException e) {
                items.add("");
            }
        }
        items.add(String.valueOf(productID));
        return items;
    }

    /**
     * Walks the requirement's assignments in their own order and keeps each variable whose value
     * differs from the product's. Variables for which the product lookup throws
     * IllegalArgumentException are skipped. For example, requirement {A=1, B=2} against product
     * {A=1, B=3} yields [B].
     */
    private static List<String> getRepairs(Solution requirement, Solution selectedProduct) {
        var variables = new LinkedList<String>();
        for (var assignment1: requirement.getAssignments()) {
            String varName = assignment1.getVariable();

            try {
                var assignment2 = selectedProduct.getAssignment(varName);
                if (!assignment1.getValue().equals(assignment2.getValue()))
                    variables.add(varName);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return variables;
    }
}
