/*
 * Runs the camera programs end to end through their main methods on small CSV files in a temporary
 * folder, then checks the files they write into the working directory. The first test checks how
 * the extractor splits requirement rows and the lines it writes per training row. The second
 * compares diagnoses with and without an ordering file, and the third checks that the usage text
 * is printed for each wrong call.
 */
package at.ixdavan.ist.ase.camera;

import at.ixdavan.ist.ase.camera.app.CameraConfigurationDiagnosis;
import at.ixdavan.ist.ase.camera.app.CameraDatasetExtractor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CameraProgramsTest {
    @TempDir
    Path tmp;

    private static List<String> lines(String file) throws Exception {
        return Files.readAllLines(Paths.get(file));
    }

    @Test
    void extractorSplitsRequirementsAndListsRepairs() throws Exception {
        // Each row holds ';'-separated values of the ten camera variables followed by a product
        // id; empty fields are unset.
        Path requirements = tmp.resolve("requirements.csv");
        Files.write(requirements, List.of(
                "20;3.2;yes;;;no;4K;;;800;0",
                "24;3.2;yes;yes;yes;no;4K;1x;600;1500;1",
                "16;;;yes;;;Full HD;;;300;2",
                "12;2.7;yes;yes;;;HD;10x;;;3",
                "30;;;;no;yes;4K;;;2500;4",
                "45;3.2;;;;;8K;;500;;5",
                "61;3.0;;;;yes;4K;;;4000;6",
                "20;;;;;;Full HD;30x;;700;7",
                "24;;;;;;;;;800;1",
                "12;;;;;;4K;;;300;10"));

        CameraDatasetExtractor.main(requirements.toString());

        // Eight rows go to training and two to testing. The last two input rows reappear in
        // camera_test.csv with price as their diagnosis.
        assertEquals(8, lines("camera_training_ur.csv").size());
        assertEquals(2, lines("camera_testing_ur.csv").size());
        // One line per training row in input order; the second row gets an empty line.
        assertEquals(List.of("display", "", "wifi;price", "touch", "nfc", "weight", "gps", "price"), lines("camera_training_vo.csv"));
        assertEquals(List.of("effective_resolution;display;touch;wifi;nfc;gps;video_resolution;zoom;weight;price;ProductID;Diagnosis",
                "24;;;;;;;;;800;1;price", "12;;;;;;4K;;;300;10;price"), lines("camera_test.csv"));
    }

    @Test
    void diagnosisWritesPreferredDiagnosesFollowingTheOrdering() throws Exception {
        Path requirements = tmp.resolve("ur.csv");
        Files.write(requirements, List.of("24;;;;;;;;;800;1", "61;2.7;;;;;;40x;;;6", "24;;;;;;;;;1500;1"));
        Path orderings = tmp.resolve("vo.csv");
        Files.write(orderings, List.of("effective_resolution;price", "", ""));

        // Without further arguments, main writes camera_diagnosis_output_ with a suffix per
        // requirement row, counted from 1, in the working directory.
        String plain = "camera_diagnosis_output";
        CameraConfigurationDiagnosis.main(requirements.toString());
        String ordered = tmp.resolve("ordered").toString();
        // The second run gives an ordering file and an output prefix. Ordering row one lists
        // effective_resolution first, so that row's diagnosis changes from price to
        // effective_resolution.
        CameraConfigurationDiagnosis.main(requirements.toString(), orderings.toString(), ordered);

        assertEquals("Diag: [price=800]", lines(plain + "_1").get(1));
        assertEquals("Diag: [effective_resolution=24]", lines(ordered + "_1").get(1));
        assertEquals("Diag: [display=2.7, zoom=40x]", lines(plain + "_2").get(1));
        // The third line must hold a positive number once everything but digits, dot, E and minus
        // is stripped; the fourth is a tab, CC and a count of at least 1.
        assertTrue(Double.parseDouble(lines(plain + "_2").get(2).replaceAll("[^0-9.E-]", "")) > 0);
        assertTrue(lines(plain + "_2").get(3).matches("\tCC: [1-9][0-9]*"));
        // Row three has an empty ordering line, and the ordering run finds no diagnosis for it.
        assertEquals("NO DIAGNOSIS----------------", lines(ordered + "_3").get(1));
    }

    @Test
    void diagnosisPrintsUsageForMissingOrWrongFiles() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured, and System.out is restored in finally even if main throws.
        System.setOut(new PrintStream(printed));
        try {
            Path text = Files.writeString(tmp.resolve("ur.txt"), "24;;;;;;;;;800;1\n");
            CameraConfigurationDiagnosis.main();
            CameraConfigurationDiagnosis.main(tmp.resolve("missing.csv").toString());
            CameraConfigurationDiagnosis.main(text.toString());
        } finally {
            System.setOut(out);
        }
        String usage = "args[0] is the path to the list of inconsistent user requirements (.csv)";
        // split with limit -1 keeps trailing empty pieces, so pieces minus one is the exact number
        // of usage texts: one each for no arguments, a missing file and a .txt file.
        assertEquals(3, printed.toString().split(java.util.regex.Pattern.quote(usage), -1).length - 1);
    }
}
