/*
 * Runs the V2 and V3 feature model configuration generators through their main methods. Their
 * inputs are phone.xml and comb and configuration files written to a temporary folder, and the
 * checks read what they write to ./conf. Each written configuration is verified on its own: it is
 * read back, diagnosed with FastDiagV3 against the model and compared with the diagnosis stored
 * beside it. The generators write into the working directory, so clearOutput empties conf before
 * each test and between runs. Parsing and the knowledge base are also tested directly, by checking
 * assignment sets for consistency against the phone model.
 */
package at.ixdavan.ist.ase.fm;

import at.ixdavan.ist.ase.fm.app.FMConfigurationGeneratorV2;
import at.ixdavan.ist.ase.fm.app.FMConfigurationGeneratorV3;
import at.ixdavan.ist.ase.fm.io.ConflictSetBuilder;
import at.ixdavan.ist.ase.fm.io.FMConfigurationReader;
import at.ixdavan.ist.ase.hiconfit.cacdr.algorithms.FastDiagV3;
import at.ixdavan.ist.ase.hiconfit.cacdr.checker.ChocoConsistencyChecker;
import at.ixdavan.ist.ase.hiconfit.cacdr_core.Requirement;
import at.ixdavan.ist.ase.hiconfit.cdrmodel.fm.FMRequirementCdrModel;
import at.ixdavan.ist.ase.hiconfit.cdrmodel.fm.factory.FMCdrModels;
import at.ixdavan.ist.ase.hiconfit.fm.core.AbstractRelationship;
import at.ixdavan.ist.ase.hiconfit.fm.core.CTConstraint;
import at.ixdavan.ist.ase.hiconfit.fm.core.Feature;
import at.ixdavan.ist.ase.hiconfit.fm.core.FeatureModel;
import at.ixdavan.ist.ase.hiconfit.fm.parser.FMParserFactory;
import at.ixdavan.ist.ase.hiconfit.fm.parser.FeatureModelParserException;
import at.ixdavan.ist.ase.hiconfit.kb.fm.FMKB;

import com.google.common.collect.Sets;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FMConfigurationGeneratorTest {
    /**
     * A full assignment of the nine leaf features; c3 and the bad files use it.
     */
    private static final String[] CONF = {"Calls true", "GPS false", "Basic true", "Color false", "HighRes false", "Camera false", "MP3 false", "WiFi false", "Bluetooth false"};

    @TempDir
    Path tmp;

    /**
     * model is the phone.xml test resource path; combs and confs are folders created fresh under
     * tmp.
     */
    private String model;
    private String combs;
    private String confs;

    @BeforeEach
    void writeInputs() throws Exception {
        model = Paths.get(Objects.requireNonNull(getClass().getResource("/phone.xml")).toURI()).toString();
        combs = Files.createDirectory(tmp.resolve("combs")).toString();
        // Each comb's third line joins assignments by ' --- '. Both combs set GPS and Basic to
        // true, which conflicts with GPS -> !Basic.
        Files.write(Paths.get(combs, "comb_1.txt"), List.of("phone", "Cs and diagnosis", "GPS=true --- Basic=true --- Camera=true", "Basic=true"));
        Files.write(Paths.get(combs, "comb_2.txt"), List.of("phone", "Cs and diagnosis", "GPS=true --- Basic=true --- Color=true --- MP3=true", "Basic=true"));
        confs = Files.createDirectory(tmp.resolve("confs")).toString();
        Files.write(Paths.get(confs, "c1.txt"), List.of("Calls true", "GPS false", "Basic false", "Color true", "HighRes false", "Camera false", "MP3 true", "WiFi false", "Bluetooth true"));
        Files.write(Paths.get(confs, "c2.txt"), List.of("Calls true", "GPS true", "Basic false", "Color false", "HighRes true", "Camera true", "MP3 false", "WiFi true", "Bluetooth false"));
        Files.write(Paths.get(confs, "c3.txt"), List.of(CONF));
        // Leftover files from an earlier run would be counted by checkWrittenConfigurations, so
        // conf is emptied first.
        clearOutput();
    }

    private static void clearOutput() throws Exception {
        // conf is relative to the working directory, not tmp; only its files are deleted, and the
        // folder stays.
        File conf = new File("conf");
        if (conf.exists()) {
            for (File file : Objects.requireNonNull(conf.listFiles())) {
                Files.delete(file.toPath());
            }
        }
    }

    private static FeatureModel<Feature, AbstractRelationship<Feature>, CTConstraint> parse(String file) throws FeatureModelParserException {
        return FMParserFactory.getInstance().getParser(file).parse(new File(file));
    }

    /**
     * Captures what main prints and restores System.out even when main throws; the text is
     * returned for usage and failure checks.
     */
    private static String run(boolean v3, String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            if (v3) {
                FMConfigurationGeneratorV3.main(args);
            } else {
                FMConfigurationGeneratorV2.main(args);
            }
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    /**
     * Diagnoses each written configuration again and compares it with its original_diag file.
     */
    private int checkWrittenConfigurations() throws Exception {
        FeatureModel<Feature, AbstractRelationship<Feature>, CTConstraint> featureModel = parse(model);
        FMConfigurationReader reader = new FMConfigurationReader(new FMKB<>(featureModel, false));
        // Only names starting with conf are checked, so original_diag files and output.txt are
        // skipped.
        File[] written = new File("conf").listFiles((dir, name) -> name.startsWith("conf"));
        for (File conf : Objects.requireNonNull(written)) {
            Requirement configuration = reader.read(conf);
            // A written configuration assigns every leaf feature, which is nine for phone.xml.
            assertEquals(featureModel.getLeafFeatures().size(), configuration.size());
            FMRequirementCdrModel<Feature, AbstractRelationship<Feature>, CTConstraint> diagModel = FMCdrModels.createRequirementCdrModel(featureModel, configuration);
            // The diagnosis is computed again from scratch, so the check does not rest on the
            // generator's own result.
            var diag = new FastDiagV3(new ChocoConsistencyChecker(diagModel)).findDiagnosis(diagModel.getPossiblyFaultyConstraints(), diagModel.getCorrectConstraints());
            // The name replace pairs conf1__2.txt with original_diag1__2.txt, whose first line is
            // the expected diagnosis.
            String original = Files.readAllLines(Paths.get("conf", conf.getName().replace("conf", "original_diag"))).getFirst();
            // Both sides are compared as constraint sets, and the file name identifies a failing
            // file.
            assertEquals(new ConflictSetBuilder().buildToConstraint(original), diag, conf.getName());
        }
        return written.length;
    }

    @Test
    void generatorsWriteConfigurationsWithTheCombDiagnosis() throws Exception {
        // Types 0 and 1 each get the two comb files and the arguments 2 2, and each run must write
        // 4 configurations.
        for (boolean v3 : List.of(false, true)) {
            for (String type : List.of("0", "1")) {
                clearOutput();
                run(v3, model, combs, type, "2", "2");
                assertEquals(4, checkWrittenConfigurations(), "V3 " + v3 + " type " + type);
            }
            clearOutput();
            // Type 2 takes the confs folder in place of a count. At least two configurations must
            // be written, and conf1__2.txt must exist.
            run(v3, model, combs, "2", confs, "2");
            assertTrue(checkWrittenConfigurations() >= 2);
            assertTrue(new File("conf/conf1__2.txt").exists());
        }
    }

    @Test
    void debuggingModeFillsTheOutputFile() throws Exception {
        // The extra trailing argument fills conf/output.txt with the model name and counts: 13
        // features, 9 leaves and 2 comb files.
        run(true, model, combs, "0", "3", "1", "1");
        List<String> output = Files.readAllLines(Paths.get("conf", "output.txt"));
        assertEquals("feature model file: phone.xml", output.getFirst());
        assertTrue(output.contains("#features: 13"));
        assertTrue(output.contains("#leaf features: 9"));
        assertTrue(output.contains("#files: 2"));
    }

    @Test
    void iterationLimitHoldsWithTheDebuggingModeGiven() throws Exception {
        // Writes 25 copies of CONF next to c3; c1, c2 and comb_2 are removed below, which leaves
        // one comb.
        for (int i = 0; i < 25; i++) {
            Files.write(Paths.get(confs, "bad" + i + ".txt"), List.of(CONF));
        }
        Files.delete(Paths.get(combs, "comb_2.txt"));
        Files.delete(Paths.get(confs, "c1.txt"));
        Files.delete(Paths.get(confs, "c2.txt"));
        // Both runs stop after one iteration and print their failure reason: V3 lacks enough
        // configurations, and V2 reports an incomplete one.
        assertTrue(run(true, model, combs, "2", confs, "1", "1", "1").contains("FAIL - Not enough generated configurations - after 1 iterations."));
        assertTrue(run(false, model, combs, "2", confs, "30", "1", "1").contains("FAIL - Configuration is not complete - after 1 iterations."));
    }

    @Test
    void usageIsPrintedForWrongArguments() throws Exception {
        String usage = "Output: TXT files in ./conf/ folder.";
        for (boolean v3 : List.of(false, true)) {
            // Too few arguments, a missing model file and a missing confs folder each print the
            // usage.
            assertTrue(run(v3, model, combs).contains(usage));
            assertTrue(run(v3, tmp.resolve("missing.xml").toString(), combs, "0").contains(usage));
            assertTrue(run(v3, model, combs, "2", tmp.resolve("none").toString()).contains(usage));
        }
        // The wrong calls leave conf1__1.txt unwritten.
        assertFalse(new File("conf/conf1__1.txt").exists());
    }

    @Test
    void knowledgeBaseFollowsTheFeatureModel() throws Exception {
        FeatureModel<Feature, AbstractRelationship<Feature>, CTConstraint> featureModel = parse(model);
        // Breadth-first order gives the root, its five children and then their children; the
        // leaves are the nine features without children.
        assertEquals("[Phone, Calls, GPS, Screen, Media, Connectivity, Basic, Color, HighRes, Camera, MP3, WiFi, Bluetooth]", featureModel.getBfFeatures().toString());
        assertEquals("[Calls, GPS, Basic, Color, HighRes, Camera, MP3, WiFi, Bluetooth]", featureModel.getLeafFeatures().toString());
        assertEquals("[(Camera -> HighRes), (GPS -> !Basic)]", featureModel.getConstraints().toString());

        ConflictSetBuilder builder = new ConflictSetBuilder();
        // Each of these sets respects the groups and both cross-tree constraints.
        for (String consistent : List.of("Color=true --- Camera=false --- MP3=true", "HighRes=true --- Camera=true --- GPS=true --- Media=true",
                "Media=false --- Basic=true --- Connectivity=true --- Bluetooth=false")) {
            assertTrue(isConsistent(featureModel, builder, consistent), consistent);
        }
        // Each set breaks one rule of phone.xml. Basic with Color breaks the screen alternative,
        // and all three screens false leaves the alternative with no choice. Camera without
        // HighRes breaks Camera -> HighRes.
        for (String inconsistent : List.of("Calls=false", "Camera=true --- HighRes=false", "Basic=true --- Color=true", "Basic=false --- Color=false --- HighRes=false",
                "Media=true --- Camera=false --- MP3=false", "MP3=true --- Media=false", "GPS=true --- Basic=true", "Connectivity=false")) {
            assertFalse(isConsistent(featureModel, builder, inconsistent), inconsistent);
        }
        // Any name not ending in .xml has no parser, and getParser fails before a file is read.
        assertThrows(FeatureModelParserException.class, () -> FMParserFactory.getInstance().getParser("model.sxfm"));
    }

    private static boolean isConsistent(FeatureModel<Feature, AbstractRelationship<Feature>, CTConstraint> featureModel, ConflictSetBuilder builder, String assignments) {
        FMRequirementCdrModel<Feature, AbstractRelationship<Feature>, CTConstraint> diagModel = FMCdrModels.createRequirementCdrModel(featureModel,
                Requirement.requirementBuilder().assignments(builder.buildToAssignment(assignments)).build());
        // The check covers the union of correct and possibly faulty constraints, so the
        // assignments and the model are tested together.
        return new ChocoConsistencyChecker(diagModel).isConsistent(Sets.union(diagModel.getCorrectConstraints(), diagModel.getPossiblyFaultyConstraints()));
    }
}
