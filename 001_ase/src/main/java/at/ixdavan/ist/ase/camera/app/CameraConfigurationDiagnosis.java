/*
 * Command-line tool that reads a CSV of inconsistent camera user requirements and, optionally, a
 * CSV of variable orderings matched to them by row position. It runs DirectDiag on each
 * requirement against one shared camera knowledge base. For each requirement it builds a diagnosis
 * model and splits it into possibly faulty constraints C, reordered when an ordering is present,
 * and correct constraints B. It then times the search and writes the requirement, diagnosis,
 * runtime and consistency-check count to a numbered output file of its own, echoing them to the
 * console. At the end it logs how many requirements got a non-empty diagnosis.
 */
package at.ixdavan.ist.ase.camera.app;

import at.ixdavan.ist.ase.camera.io.CameraUserRequirementReader;
import at.ixdavan.ist.ase.camera.io.CameraVariableOrderingReader;
import at.ixdavan.ist.ase.hiconfit.cacdr.algorithms.DirectDiag;
import at.ixdavan.ist.ase.hiconfit.cacdr.checker.ChocoConsistencyChecker;
import at.ixdavan.ist.ase.hiconfit.cacdr.eval.CAEvaluator;
import at.ixdavan.ist.ase.hiconfit.cdrmodel.kb.factory.KBCdrModels;
import at.ixdavan.ist.ase.hiconfit.common.LoggerUtils;
import at.ixdavan.ist.ase.hiconfit.eval.PerformanceEvaluator;
import at.ixdavan.ist.ase.hiconfit.kb.camera.CameraKB;
import at.ixdavan.ist.ase.hiconfit.kb.core.Constraint;
import at.ixdavan.ist.ase.siemens.core.ConstraintsReorder;

import com.opencsv.exceptions.CsvValidationException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

/**
 * Computes the preferred diagnosis of each user requirement in a given file using DirectDiag.
 */
@Slf4j
public class CameraConfigurationDiagnosis {
    /**
     * Base name for the output files; main replaces it when a third argument is given, and
     * diagnosis appends "_" plus a counter, so the default gives camera_diagnosis_output_1,
     * camera_diagnosis_output_2 and so on.
     */
    private static String outputFile = "camera_diagnosis_output";
    /**
     * One instance serves the requirement reader and every diagnosis model built in this run.
     */
    private final static CameraKB cameraKB = new CameraKB(false);

    public static void main(String ... args) {
        // Accepts one to three arguments; only the args[0] path is checked for existence here.
        if (args.length == 0 || args.length > 3 || Files.notExists(Paths.get(args[0]))) {
            System.out.println("Syntax: camera_diagnosis.jar [path_to_ur_file] [path_to_var_ordering_file] [path_filename_to_output_file]\n" +
                    "args[0] is the path to the list of inconsistent user requirements (.csv), which you want to identify the diagnosis.\n" +
                    "args[1] is the path to the list of var orderings (.csv).\n" +
                    "args[2] is the path and the file name of the output file (don't include the extension file name).");
        } else {
            File urFile = new File(args[0]);
            // Left null when only the requirement file is given; diagnosis skips reordering
            // whenever the ordering reader yields null.
            File varOrderFile = null;
            if (args.length > 1) {
                varOrderFile = new File(args[1]);
            }
            if (args.length == 3) {
                outputFile = args[2];
            }

            try {
                // Only the extension is checked; any other file name prints the usage text and
                // does nothing.
                if (urFile.getName().endsWith(".csv")) {
                    diagnosis(urFile, varOrderFile);
                } else {
                    System.out.println("args[0] is the path to the list of inconsistent user requirements (.csv), which you want to identify the diagnosis.\n" +
                            "args[1] is the path to the list of var orderings (.csv).\n" +
                            "args[2] is the path and the file name of the output file (don't include the extension file name.");
                }
            } catch (IOException | CsvValidationException e) {
                // Read and parse failures are printed and end the run without rethrowing; output
                // files already written stay on disk.
                e.printStackTrace();
            }
        }
    }

    private static void diagnosis(File urFile, File varOrderFile) throws IOException, CsvValidationException {
        log.info("{}Diagnosing {} >>>", LoggerUtils.tab(), urFile.getName().toUpperCase());

        var requirements = CameraUserRequirementReader.read(urFile, cameraKB);
        var varOrders = CameraVariableOrderingReader.read(varOrderFile);

        int countDiag = 0;
        int count = 0;
        // Row i of the ordering list is taken as the ordering for requirement i, so the two files
        // are paired purely by position.
        for (int i = 0; i < requirements.size(); i++) {
            var req = requirements.get(i);
            List<String> varOrder = null;
            if (varOrders != null)
                varOrder = varOrders.get(i);

            count++;
            // FileWriter truncates an existing file; count is incremented first, so numbering
            // starts at 1 and equals i + 1.
            BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile + "_" + count));
            // Closing through try-with-resources flushes the buffered text even when the diagnosis
            // throws.
            try (writer) {
                System.out.println("=========================================");
                System.out.println(req);
                writer.write("User requirement: " + req);
                writer.newLine();

                var diagnosisModel = KBCdrModels.createRequirementCdrModel(cameraKB, req);

                var checker = new ChocoConsistencyChecker(diagnosisModel);
                Set<Constraint> C;
                if (varOrder != null) {
                    // Only the order of C changes here, following varOrder; the set of candidate
                    // faulty constraints is the same as in the else branch.
                    C = ConstraintsReorder.reorder(diagnosisModel.getPossiblyFaultyConstraints(), varOrder);
                } else {
                    C = diagnosisModel.getPossiblyFaultyConstraints();
                }
                // B holds the constraints assumed correct, passed to DirectDiag as background that
                // is not part of the diagnosis.
                Set<Constraint> B = diagnosisModel.getCorrectConstraints();

                // run DirectDiag - preferred diagnosis
                var directDiag = new DirectDiag(checker);

                // reset the timer
                CAEvaluator.reset();

                PerformanceEvaluator.setCommonTimer("Timer for DirectDiag");
                Set<Constraint> diag = directDiag.findDiagnosis(C, B);
                // The timer total is in nanoseconds, so dividing by 1e9 gives seconds, e.g.
                // 2,500,000 ns becomes 0.0025 s.
                double time = PerformanceEvaluator.totalCommonTimer("Timer for DirectDiag")/1e9;
                // Read right after the search, so it reflects the consistency checks counted since
                // the reset above.
                long cc = PerformanceEvaluator.getCounter("The number of Consistency checks").getValue();

                // An empty result counts as no diagnosis: countDiag stays unchanged and no runtime
                // or check count is written.
                if (!diag.isEmpty()) {
                    countDiag++;
                    System.out.println("Preferred diagnosis found by DirectDiag:");
                    writer.write("Diag: " + diag);
                    writer.newLine();
                    System.out.println("Diag: " + diag);
                    System.out.println("\tRuntime: " + time + " seconds");
                    writer.write("\tRuntime: " + time + " seconds");
                    writer.newLine();
                    System.out.println("\tCC: " + cc);
                    writer.write("\tCC: " + cc);
                } else {
                    writer.write("NO DIAGNOSIS----------------");
                    System.out.println("NO DIAGNOSIS----------------");
                }
            }
        }

        // countDiag counts requirements with a non-empty diagnosis, not all requirements
        // processed.
        log.info("{}#diagnoses: {}", LoggerUtils.tab(), countDiag);
        log.info("{}<<< {} diagnosed", LoggerUtils.tab(), urFile.getName().toUpperCase());
    }
}
