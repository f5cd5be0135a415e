/*
 * Command-line tool that builds leaf-feature configurations for a feature model, for each
 * combination file. Each configuration's computed diagnosis must equal the diagnosis recorded in
 * that file, and each match is written to text files together with that diagnosis. main parses the
 * model into the static featureModel, which diagnosis runs on virtual threads read, so it is
 * assigned before any task starts. In types 0 and 1, testFeatures grows partial configurations
 * step by step over groups of leaf features, splitting groups recursively and dropping candidates
 * whose diagnosis differs. In type 2, batches of ready consistent configurations take on the
 * file's fixed constraints via union2 and are kept when their diagnosis matches. Candidates are
 * checked in parallel with DiagnosisTask, and each task builds its own model, checker and
 * FastDiagV3 search.
 */
package at.ixdavan.ist.ase.fm.app;

import at.ixdavan.ist.ase.fm.io.ConflictSetBuilder;
import at.ixdavan.ist.ase.fm.io.FMConfigurationReader;
import at.ixdavan.ist.ase.hiconfit.cacdr.algorithms.FastDiagV3;
import at.ixdavan.ist.ase.hiconfit.cacdr.checker.ChocoConsistencyChecker;
import at.ixdavan.ist.ase.hiconfit.cacdr.eval.CAEvaluator;
import at.ixdavan.ist.ase.hiconfit.cacdr_core.Assignment;
import at.ixdavan.ist.ase.hiconfit.cacdr_core.Requirement;
import at.ixdavan.ist.ase.hiconfit.cacdr_core.Solution;
import at.ixdavan.ist.ase.hiconfit.cdrmodel.fm.FMRequirementCdrModel;
import at.ixdavan.ist.ase.hiconfit.cdrmodel.fm.factory.FMCdrModels;
import at.ixdavan.ist.ase.hiconfit.common.ConstraintUtils;
import at.ixdavan.ist.ase.hiconfit.common.IOUtils;
import at.ixdavan.ist.ase.hiconfit.common.LoggerUtils;
import at.ixdavan.ist.ase.hiconfit.eval.PerformanceEvaluator;
import at.ixdavan.ist.ase.hiconfit.fm.core.AbstractRelationship;
import at.ixdavan.ist.ase.hiconfit.fm.core.CTConstraint;
import at.ixdavan.ist.ase.hiconfit.fm.core.Feature;
import at.ixdavan.ist.ase.hiconfit.fm.core.FeatureModel;
import at.ixdavan.ist.ase.hiconfit.fm.parser.FMParserFactory;
import at.ixdavan.ist.ase.hiconfit.fm.parser.FeatureModelParser;
import at.ixdavan.ist.ase.hiconfit.fm.parser.FeatureModelParserException;
import at.ixdavan.ist.ase.hiconfit.kb.core.Constraint;
import at.ixdavan.ist.ase.hiconfit.kb.fm.FMKB;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.Getter;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Generates complete configurations that reproduce given diagnoses,
 * optionally built from a folder of consistent configurations.
 */
@Slf4j
public class FMConfigurationGeneratorV2 {

    /**
     * Relative to the working directory; every output path is built by plain string concatenation
     * onto this prefix, so it must keep its trailing slash.
     */
    private static final String outputFolder = "./conf/";

    /**
     * Shared by main, diagnosis() and both task classes, which read it from virtual threads; it is
     * assigned once in main, before any task is created.
     */
    private static FeatureModel<Feature, AbstractRelationship<Feature>, CTConstraint> featureModel;

    /**
     * Printed instead of running when the argument count is outside 3 to 7, help is asked for, the
     * model file does not exist, or type 2 lacks a valid configuration folder.
     */
    private static final String usageInfo = """
            Syntax 1: fm_conf_gen_v2.jar <path_to_fm_file> <path_to_comb_files> <combination_generation_type=0 or 1> [num_test_features] [num_gen_confs] [debugging_mode]
            Syntax 2: fm_conf_gen_v2.jar <path_to_fm_file> <path_to_comb_files> <combination_generation_type=2> <path_to_consistent_configurations_file> [num_gen_confs] [max_num_iterations] [debugging_mode]
            - path_to_fm_file is the path to the fm file (.xml).
            - path_to_comb_files is the path to the conflicts file (.da).
            - combination_generation_type is the combination generation type (0: generate all combinations of features,
            1: generate only two combinations of features, 2: rely on the identified consistent configurations.
            - num_test_features is the number of features to test at the same time.
            - path_to_consistent_configurations_file is the folder containing the identified consistent configurations
            - num_gen_confs is the number of generated configurations for each input file.
            - debugging_mode debugging mode (0: disable - default value, 1: enable)
            - max_num_iterations is the maximum number of iterations (default value is 0, means loop through all consistent configurations).
            Output: TXT files in ./conf/ folder.
            The folder ./conf will be created if it does not exist.
            """;

    /**
     * Parses arguments, loads the model and, in type 2, all consistent configurations, then
     * handles each .txt file of the combination folder in turn. The optional arguments depend on
     * the type; for example, type 0 with "fm.xml combs 0 3 2" tests three leaf features per step
     * and keeps at most two configurations per file. A malformed numeric argument surfaces as
     * NumberFormatException.
     */
    public static void main(String[] args) throws FeatureModelParserException, IOException, InterruptedException {
        // Only the model path is checked for existence here; a missing combination folder surfaces
        // later as a NullPointerException from requireNonNull on its null listing.
        if (args.length < 3 || args.length > 7 || args[0].equals("-h") || args[0].equals("--help") || Files.notExists(Paths.get(args[0]))) {
            System.out.println(usageInfo);
        } else {
            // Solver counters are cleared and the two named common timers are registered before
            // any diagnosis runs.
            CAEvaluator.reset();

            PerformanceEvaluator.setCommonTimer("Timer for FD V3");
            PerformanceEvaluator.setCommonTimer("Timer for solver");

            File fmFile = new File(args[0]);
            File combsFolder = new File(args[1]);
            // 0 enumerates every true/false combination per group, 1 only all-true and all-false,
            // and 2 uses the configuration folder. Any other value takes the type-1 branches,
            // because only 0 and 2 are tested explicitly.
            int generation_type = Integer.parseInt(args[2]);
            File consistentConfsFolder = null;
            // Defaults used when the optional arguments are absent: one feature per step, one
            // configuration per file, no debugging output, and no iteration cap beyond the batch
            // count.
            int numTestFeatures = 1;
            int numGenConfs = 1;
            int debugging_mode = 0;
            int max_num_iterations = 0;
            if (generation_type == 2) {
                // Type 2 needs the folder argument at index 3, so exactly three arguments is
                // rejected.
                if (args.length == 3) {
                    System.out.println(usageInfo);
                    return;
                }
                // Must exist; its .txt files are read as consistent configurations.
                consistentConfsFolder = new File(args[3]);
                if (!consistentConfsFolder.exists()) {
                    System.out.println(usageInfo);
                    return;
                }
                // In type 2, index 4 is the number of configurations, index 5 the iteration cap
                // and index 6 the debugging flag.
                if (args.length >= 5) {
                    numGenConfs = Integer.parseInt(args[4]);
                }

                if (args.length >= 6) {
                    max_num_iterations = Integer.parseInt(args[5]);
                }

                if (args.length == 7) {
                    debugging_mode = Integer.parseInt(args[6]);
                }
            } else {
                // In types 0 and 1, index 3 is the group size, index 4 the number of
                // configurations and index 5 the debugging flag; a seventh argument passes the
                // length check but is ignored.
                if (args.length >= 4) {
                    numTestFeatures = Integer.parseInt(args[3]);
                }

                if (args.length >= 5) {
                    numGenConfs = Integer.parseInt(args[4]);
                }

                if (args.length == 6) {
                    debugging_mode = Integer.parseInt(args[5]);
                }
            }

            // Set up the output
            IOUtils.checkAndCreateFolder(outputFolder);

            // The parser is chosen from the file name alone, and the outer finally disposes it
            // even when parsing throws.
            FeatureModelParser<Feature, AbstractRelationship<Feature>, CTConstraint> parser = FMParserFactory.getInstance().getParser(fmFile.getName());

            try {
                // creates the FeatureModel instance
                featureModel = parser.parse(fmFile);
                // Knowledge base over the parsed model, used only by the configuration reader
                // below.
                FMKB<Feature, AbstractRelationship<Feature>, CTConstraint> fmKB = new FMKB<>(featureModel, false);

                // Stays empty for types 0 and 1; for type 2 it holds one Requirement per .txt file
                // of the folder, in listing order until shuffled.
                List<Requirement> consistentConfs = new ArrayList<>();
                if (generation_type == 2) {
                    // Each configuration is read with a fresh reader; entries that are not .txt
                    // files are ignored.
                    for (File file : Objects.requireNonNull(consistentConfsFolder.listFiles())) {
                        if (file.getName().endsWith(".txt")) {
                            FMConfigurationReader reader = new FMConfigurationReader(fmKB);
                            Requirement configuration = reader.read(file);
                            consistentConfs.add(configuration);
                        }
                    }
                }

                // Receives the progress log, but only in debugging mode, since printMessage writes
                // to it under that flag alone; the file is still created or truncated on every
                // run.
                String outputFile = outputFolder + "output.txt";
                BufferedWriter output_writer = new BufferedWriter(new FileWriter(outputFile));
                try {
                    printMessage("feature model file: " + fmFile.getName(), output_writer, debugging_mode == 1);
                    printMessage("#features: " + featureModel.getBfFeatures().size(), output_writer, debugging_mode == 1);
                    printMessage("#leaf features: " + featureModel.getLeafFeatures().size(), output_writer, debugging_mode == 1);
                    printMessage("Consistent configurations: " + consistentConfs.size(), output_writer, debugging_mode == 1);
                    // Record the initial time
                    long startTime = System.currentTimeMillis();
                    // Counts processed .txt files for the per-file average at the end.
                    int fileCounter = 0;
                    // execute for all the files in the provided folder.
                    for (File file : Objects.requireNonNull(combsFolder.listFiles())) {
                        // Only .txt entries are processed and counted; all other entries are
                        // skipped.
                        if (file.getName().endsWith(".txt")) {
                            fileCounter++;

                            printMessage("===================================================", output_writer, debugging_mode == 1);
                            printMessage("conf file: " + file.getName(), output_writer, debugging_mode == 1);
                            // A combination file needs at least four lines: the third lists the
                            // constraints to keep fixed and the fourth the expected diagnosis.
                            // Fewer lines make get throw IndexOutOfBoundsException.
                            List<String> lines = Files.readAllLines(Paths.get(file.getAbsolutePath()));
                            String line3 = lines.get(2);
                            String line4 = lines.get(3);
                            ConflictSetBuilder conflictSetBuilder = new ConflictSetBuilder();
                            // Becomes an unmodifiable list in the iteration order of the returned
                            // collection; union and union2 copy these assignments into candidates,
                            // and testFeatures looks them up per feature.
                            List<Assignment> sorted_allConstraints = conflictSetBuilder.buildToAssignment(line3).stream().toList();
                            // Target diagnosis; a candidate is accepted only when its computed
                            // diagnosis set equals this one.
                            Set<Constraint> original_diag = conflictSetBuilder.buildToConstraint(line4);

                            printMessage("All constraints: " + sorted_allConstraints, output_writer, debugging_mode == 1);
                            printMessage("Diagnosis: " + original_diag, output_writer, debugging_mode == 1);

                            // Holds the growing partial configurations across steps; it starts
                            // empty, so the first createNewConfigurations call returns the first
                            // group's assignment lists directly.
                            List<List<Assignment>> configurations = new ArrayList<>();
                            // Set when no configuration survives; it suppresses all file output
                            // for this combination file.
                            boolean fail = false;

                            if (generation_type != 2) {
                                // Ceiling division of the leaf count by the group size. For
                                // example, 10 leaves in groups of 3 give 3 plus 1 for the
                                // remainder, so 4 steps cover 0-3, 3-6, 6-9 and 9-10. A group size
                                // of 0 throws ArithmeticException here.
                                int total_steps = featureModel.getLeafFeatures().size() / numTestFeatures;
                                if (featureModel.getLeafFeatures().size() % numTestFeatures != 0) {
                                    total_steps += 1;
                                }
                                for (int current_step = 0; current_step < total_steps; current_step++) {
                                    // Only a collection hint before each step; it does not change
                                    // any result.
                                    System.gc();
                                    int start = current_step * numTestFeatures;
                                    int end = (current_step + 1) * numTestFeatures;
                                    if (end > featureModel.getLeafFeatures().size()) {
                                        end = featureModel.getLeafFeatures().size();
                                    }
                                    // A view of the model's leaf list; testFeatures only reads it
                                    // and may take further subList views when it splits the group.
                                    List<Feature> features = featureModel.getLeafFeatures().subList(start, end);
                                    // Each step returns the configurations extended by this group,
                                    // and they become the next step's input, so the steps run in
                                    // leaf order. A null return means every candidate lost the
                                    // target diagnosis.
                                    configurations = testFeatures(output_writer, sorted_allConstraints, original_diag, configurations, features, numGenConfs, current_step, total_steps, false, generation_type, debugging_mode);
                                    if (configurations == null) {
                                        printMessage("\t---------------------------------------------------", output_writer, debugging_mode == 1);
                                        printMessage("\tFAIL - Configuration is not complete", output_writer, debugging_mode == 1);
                                        fail = true;
                                        break;
                                    }
                                }
                            } else {
                                // Shuffled in place for each combination file, so every file draws
                                // its batches from the same list in a new order.
                                Collections.shuffle(consistentConfs);
                                // Batch size: each iteration merges and diagnoses at most ten
                                // consistent configurations.
                                int max_selection = 10;
                                int loop_index = 0;
                                // Number of batches needed to cover the list, capped by
                                // max_num_iterations when that is nonzero. For example, 25
                                // configurations give 25/10+1 = 3 iterations over 0-9, 10-19 and
                                // 20-24, and a cap of 2 stops after 10-19. With exactly 30
                                // configurations the fourth batch is empty.
                                int max_loop = max_num_iterations == 0 ? (consistentConfs.size() / max_selection + 1) : Math.min(consistentConfs.size() / max_selection + 1, max_num_iterations);
                                boolean success = false;
                                // Accumulates matching configurations over all iterations, so
                                // matches from earlier batches count toward numGenConfs.
                                List<List<Assignment>> new_configurations_after_remove = new ArrayList<>();
                                List<List<Assignment>> configurations_need_to_fix = new ArrayList<>();
                                // Runs batch by batch until enough matches are found or max_loop
                                // batches have been tried.
                                do {
                                    // Both bounds are clamped to the list size, so the last batch
                                    // may be shorter or empty and subList never goes out of range.
                                    int min_index = Math.min(loop_index * max_selection, consistentConfs.size());
                                    int max_index = Math.min((loop_index + 1) * max_selection, consistentConfs.size());

                                    printMessage("\t---------------------------------------------------", output_writer, debugging_mode == 1);
                                    printMessage("\tSelect " + min_index + " to " + (max_index - 1) + " consistent configurations", output_writer, debugging_mode == 1);
                                    // Only the assignment lists of the selected Requirements are
                                    // used.
                                    List<List<Assignment>> selected_consistent_configurations = consistentConfs.subList(min_index, max_index).stream().map(Solution::getAssignments).toList();
                                    printMessage("\t\tMerging configurations with diagnosis", output_writer, debugging_mode == 1);
                                    // Each fixed constraint overrides the consistent
                                    // configuration's value for the same leaf; leaves with a value
                                    // in neither list are omitted.
                                    List<List<Assignment>> new_configurations_after_union = union2(selected_consistent_configurations, sorted_allConstraints, featureModel.getLeafFeatures());
                                    System.gc();
                                    printMessage("\t\tTesting configurations", output_writer, debugging_mode == 1);

                                    List<DiagnosisTask> diagnosis_tasks = new ArrayList<>();
                                    // The sequential stream adds the tasks in the order of the
                                    // merged configurations, so index i of diagnosis_tasks matches
                                    // index i of new_configurations_after_union. toList runs the
                                    // mapping before any thread starts.
                                    List<Thread> threads = new_configurations_after_union.stream().map(configuration -> {
                                        DiagnosisTask task = new DiagnosisTask(Requirement.requirementBuilder().assignments(configuration).build(), original_diag);
                                        diagnosis_tasks.add(task);
                                        return Thread.ofVirtual().unstarted(task);
                                    }).toList();
                                    // One virtual thread per candidate; all of them start before
                                    // any join, so the diagnoses run concurrently.
                                    threads.forEach(Thread::start);

                                    // Joining every thread guarantees that each task has finished
                                    // and that its isSatisfy write is visible before it is read
                                    // below.
                                    for (Thread thread : threads) {
                                        thread.join();
                                    }

                                    // Matching candidates are kept in batch order; the rest go to
                                    // configurations_need_to_fix.
                                    for (int index = 0; index < diagnosis_tasks.size(); index++) {
                                        if (diagnosis_tasks.get(index).isSatisfy()) {
                                            new_configurations_after_remove.add(new_configurations_after_union.get(index));
                                        } else {
                                            configurations_need_to_fix.add(new_configurations_after_union.get(index));
                                        }
                                    }

                                    printMessage("\t\t#success configurations: " + new_configurations_after_remove.size(), output_writer, debugging_mode == 1);
                                    // Stops as soon as the accumulated matches reach the requested
                                    // count, keeping the first numGenConfs in batch order.
                                    if (new_configurations_after_remove.size() >= numGenConfs) {
                                        printMessage("\t\tSUCCESS", output_writer, debugging_mode == 1);
                                        success = true;
                                        configurations = new_configurations_after_remove.subList(0, numGenConfs);
                                    } else {
                                        printMessage("\t\tFixing configurations", output_writer, debugging_mode == 1);
                                        printMessage("\t\t#success configurations: " + new_configurations_after_remove.size(), output_writer, debugging_mode == 1);
                                        if (new_configurations_after_remove.size() >= numGenConfs) {
                                            printMessage("\t\tSUCCESS", output_writer, debugging_mode == 1);
                                            success = true;
                                            configurations = new_configurations_after_remove.subList(0, numGenConfs);
                                        } else {
                                            // Moves on to the next batch; reaching max_loop marks
                                            // the file as failed and leaves the loop.
                                            loop_index++;
                                            if (loop_index >= max_loop) {
                                                printMessage("\t---------------------------------------------------", output_writer, debugging_mode == 1);
                                                printMessage("\tFAIL - Configuration is not complete - after " + loop_index + " iterations.", output_writer, debugging_mode == 1);
                                                fail = true;
                                                break;
                                            }
                                        }
                                    }
                                } while (!success);
                            }

                            // A kept configuration is written only if it has at least as many
                            // assignments as there are leaf features; union can leave out leaves
                            // that have no value, and such shorter ones are reported and skipped.
                            if (!fail) {
                                printMessage("\t---------------------------------------------------", output_writer, debugging_mode == 1);
                                for (int i = 0; i < configurations.size(); i++) {
                                    List<Assignment> configuration = configurations.get(i);
                                    printMessage("\tConfiguration " + (i + 1) + ": ", output_writer, debugging_mode == 1);
                                    if (configuration.size() < featureModel.getLeafFeatures().size()) {
                                        printMessage("\tFAIL - Configuration is not complete", output_writer, debugging_mode == 1);
                                    } else {
                                        printMessage("\tSAVE TO FILE", output_writer, debugging_mode == 1);
                                        // Output names come from the input name with "comb"
                                        // replaced; for example, comb_5.txt and the first
                                        // configuration give conf1__5.txt.
                                        String confFile = outputFolder + file.getName().replace("comb", "conf" + (i + 1) + "_");
                                        BufferedWriter conf_writer = new BufferedWriter(new FileWriter(confFile));
                                        try {
                                            // Assignments are written one per line as "variable
                                            // value", with no newline after the last one.
                                            boolean first = true;
                                            for (var assignment : configuration) {
                                                if (first) {
                                                    first = false;
                                                } else {
                                                    conf_writer.newLine();
                                                }
                                                conf_writer.write(assignment.getVariable() + " " + assignment.getValue());
                                            }
                                            // The diagnosis is written once per saved
                                            // configuration, so each configuration file has a
                                            // diagnosis file with the same index.
                                            String diagFile = outputFolder + file.getName().replace("comb", "original_diag" + (i + 1) + "_");
                                            BufferedWriter diag_writer = new BufferedWriter(new FileWriter(diagFile));
                                            try {
                                                // The constraints are joined with " --- " on a
                                                // single line.
                                                diag_writer.write(ConstraintUtils.convertToString(original_diag, " --- ", null, false));
                                                diag_writer.newLine();
                                            } finally {
                                                if (diag_writer != null) {
                                                    diag_writer.close();
                                                }
                                            }
                                        } finally {
                                            if (conf_writer != null) {
                                                conf_writer.close();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Record the final time
                    long endTime = System.currentTimeMillis();
                    // Calculate the total time in milliseconds
                    long totalTime = endTime - startTime;
                    printMessage("Total time: " + totalTime + " ms", output_writer, debugging_mode == 1);
                    printMessage("#files: " + fileCounter, output_writer, debugging_mode == 1);
                    // Average per processed file; with no .txt files this is a division of doubles
                    // by zero, which yields NaN or Infinity instead of throwing.
                    printMessage("Execution time: " + ((double) totalTime / fileCounter) + " ms", output_writer, debugging_mode == 1);
                } finally {
                    if (output_writer != null) {
                        output_writer.close();
                    }
                }
            } finally {
                if (parser != null) {
                    parser.dispose();
                }
            }
        }
    }

    /**
     * Debug helper: for each fixed constraint it prints the constraint's position, the constraint,
     * and where the same variable occurs in the configuration, or -1 when the configuration has no
     * assignment for it.
     */
    private static void print_indexes_from_configuration(List<Assignment> sorted_allConstraints, List<Assignment> t_configuration) {
        // print indexes for debugging
        for (int i = 0; i < sorted_allConstraints.size(); i++) {
            Assignment assignment = sorted_allConstraints.get(i);
            // find index
            int index = IntStream.range(0, t_configuration.size())
                    .filter(j -> t_configuration.get(j).getVariable().equals(assignment.getVariable()))
                    .findFirst()
                    .orElse(-1);
            System.out.println(i + " - " + sorted_allConstraints.get(i) + " - " + index);
        }
    }

    /**
     * Same listing as the helper above, but it matches each constraint's variable against feature
     * names in a feature list.
     */
    private static void print_indexes_from_features(List<Assignment> sorted_allConstraints, List<Feature> t_configuration) {
        // print indexes for debugging
        for (int i = 0; i < sorted_allConstraints.size(); i++) {
            Assignment assignment = sorted_allConstraints.get(i);
            // find index
            int index = IntStream.range(0, t_configuration.size())
                    .filter(j -> t_configuration.get(j).getName().equals(assignment.getVariable()))
                    .findFirst()
                    .orElse(-1);
            System.out.println(i + " - " + sorted_allConstraints.get(i) + " - " + index);
        }
    }

    /**
     * Draws num_selected_configurations distinct random configurations, redrawing duplicate
     * indexes, and returns their assignment lists in draw order. The count must be between 1 and
     * the list size: a larger count, or 0, never meets the exit check, and an empty list makes
     * nextInt throw.
     */
    private static List<List<Assignment>> selectConf(List<Requirement> consistentConfs, int num_selected_configurations) {
        Random r = new Random();

        List<Integer> selected_indexes = new ArrayList<>();
        while (true) {
            int index = r.nextInt(consistentConfs.size());
            if (selected_indexes.contains(index)) {
                continue;
            }
            selected_indexes.add(index);
            if (selected_indexes.size() == num_selected_configurations) {
                List<List<Assignment>> selected_confs = new ArrayList<>();
                selected_indexes.forEach(index1 -> selected_confs.add(consistentConfs.get(index1).getAssignments()));
                return selected_confs;
            }
        }
    }

    /**
     * Extends every configuration with values for the given features, or returns null when no
     * extension keeps the target diagnosis. Features fixed by the combination file are taken as
     * given, free features are enumerated per generation_type, and candidates whose diagnosis
     * differs from originalDiag are dropped. tab only indents messages from recursive calls, and
     * current_step and total_step are only printed.
     */
    private static List<List<Assignment>> testFeatures(BufferedWriter output_writer, List<Assignment> sorted_allConstraints, Set<Constraint> originalDiag, List<List<Assignment>> configurations, List<Feature> features, int numGenConfs, int current_step, int total_step, boolean tab, int generation_type, int debugging_mode) throws IOException, InterruptedException {
        printMessage("---------------------------------------------------", output_writer, debugging_mode == 1);
        printMessage((tab ? "\t" : "") + (current_step + 1) + "/" + total_step + " - " + features, output_writer, debugging_mode == 1);
        List<List<Assignment>> new_configurations;

        // One entry per feature, in feature order: the fixed assignment for that feature, or null
        // when the combination file leaves it free.
        List<Assignment> assignments = findAssignmentsInAllConstraints(sorted_allConstraints, features);
        printMessage((tab ? "\t" : "") + "In All constraints: " + assignments, output_writer, debugging_mode == 1);

        List<Integer> not_null_indexes = IntStream.range(0, assignments.size())
                .filter(i -> assignments.get(i) != null)
                .boxed()
                .toList();
        // At least one feature of the group is fixed.
        if (!not_null_indexes.isEmpty()) {
            // handle split features
            if (features.size() > 1) {
                // Splits the group so that each fixed feature stands alone and runs of free
                // features stay together; for features a,b,c,d with only b fixed this gives [a],
                // [b], [c, d]. A new list opens before a fixed feature only if the current list is
                // non-empty, and after it only if more features follow, so no empty group arises.
                List<List<Feature>> split_features = new ArrayList<>();
                int current_list_index = 0;
                split_features.add(new ArrayList<>());
                for (int i = 0; i < assignments.size(); i++) {
                    Assignment assignment = assignments.get(i);
                    if (assignment == null) {
                        split_features.get(current_list_index).add(features.get(i));
                    } else {
                        if (!split_features.get(current_list_index).isEmpty()) {
                            current_list_index++;
                            split_features.add(new ArrayList<>());
                        }
                        split_features.get(current_list_index).add(features.get(i));
                        if (i < assignments.size() - 1) {
                            current_list_index++;
                            split_features.add(new ArrayList<>());
                        }
                    }
                }

                // The sublists are processed in order, each extending the result of the one
                // before; a null from any sublist stops the loop and is returned.
                new_configurations = configurations;
                for (List<Feature> featureList : split_features) {
                    new_configurations = testFeatures(output_writer, sorted_allConstraints, originalDiag, new_configurations, featureList, numGenConfs, current_step, total_step, true, generation_type, debugging_mode);
                    if (new_configurations == null) {
                        break;
                    }
                }
            } else {
                // A single fixed feature is appended to every configuration without a diagnosis
                // check, since its value comes from the combination file.
                printMessage((tab ? "\t" : "") + "Add " + assignments.getFirst() + " to configurations", output_writer, debugging_mode == 1);
                new_configurations = createNewConfigurations(configurations, assignments.getFirst(), null);
            }
        } else {
            // Every feature of the group is free.
            List<List<Assignment>> new_assignments = new ArrayList<>();
            // Type 0 doubles the list for each feature; for a,b this gives [a=true,b=true],
            // [a=true,b=false], [a=false,b=true], [a=false,b=false]. With n features there are 2^n
            // lists, so the group size bounds the work.
            if (generation_type == 0) {
                for (Feature feature : features) {
                    Assignment true_assignment = Assignment.builder().variable(feature.getName()).value("true").build();
                    Assignment false_assignment = Assignment.builder().variable(feature.getName()).value("false").build();
                    if (new_assignments.isEmpty()) {
                        new_assignments.add(List.of(true_assignment));
                        new_assignments.add(List.of(false_assignment));
                    } else {
                        List<List<Assignment>> temp = new ArrayList<>();
                        for (List<Assignment> assignment : new_assignments) {
                            List<Assignment> new_assignment_true = new ArrayList<>(assignment);
                            new_assignment_true.add(true_assignment);
                            temp.add(new_assignment_true);
                            List<Assignment> new_assignment_false = new ArrayList<>(assignment);
                            new_assignment_false.add(false_assignment);
                            temp.add(new_assignment_false);
                        }
                        new_assignments.clear();
                        new_assignments.addAll(temp);
                    }
                }
            } else {
                // Other types build just two lists: every feature true, and every feature false.
                new_assignments.add(new ArrayList<>());
                new_assignments.add(new ArrayList<>());
                for (Feature feature : features) {
                    Assignment true_assignment = Assignment.builder().variable(feature.getName()).value("true").build();
                    Assignment false_assignment = Assignment.builder().variable(feature.getName()).value("false").build();
                    new_assignments.get(0).add(true_assignment);
                    new_assignments.get(1).add(false_assignment);
                }
            }

            // Cross product: each existing configuration is combined with each new assignment
            // list, with configurations as the outer loop.
            new_configurations = createNewConfigurations(configurations, new_assignments);

            // Values already chosen take precedence, and missing leaves are filled from the fixed
            // constraints so the diagnosis sees them; indexes stay aligned with
            // new_configurations.
            List<List<Assignment>> new_configurations_after_union = union(new_configurations, sorted_allConstraints, featureModel.getLeafFeatures());

            // Tasks and virtual threads are created in candidate order, and every thread is joined
            // before isSatisfy is read, as in the type-2 loop of main.
            List<DiagnosisTask> tasks = new ArrayList<>();
            List<Thread> threads = new_configurations_after_union.stream().map(configuration -> {
                DiagnosisTask task = new DiagnosisTask(Requirement.requirementBuilder().assignments(configuration).build(), originalDiag);
                tasks.add(task);
                return Thread.ofVirtual().unstarted(task);
            }).toList();
            threads.forEach(Thread::start);

            for (Thread thread : threads) {
                thread.join();
            }

            // Keeps the configuration without the filled-in fixed constraints; the union serves
            // only for the check.
            List<List<Assignment>> new_configurations_after_remove = new ArrayList<>();
            for (int index = 0; index < tasks.size(); index++) {
                if (tasks.get(index).isSatisfy()) {
                    new_configurations_after_remove.add(new_configurations.get(index));
                }
            }

            printMessage((tab ? "\t" : "") + "#configurations after remove: " + new_configurations_after_remove.size(), output_writer, debugging_mode == 1);

            // No candidate matched the target diagnosis.
            if (new_configurations_after_remove.isEmpty()) {
                // handle split features
                if (generation_type == 0) {
                    // Type 0 has already tried every combination for this group, so the step
                    // fails.
                    return null;
                } else {
                    // In the other types, a single feature that fails both with true and with
                    // false cannot be split further.
                    if (features.size() == 1) {
                        return null;
                    } else {
                        List<List<Feature>> split_features = new ArrayList<>();
                        // split features list in the middle
                        int k = assignments.size() / 2;
                        // k is the midpoint; for 5 features k is 2, giving halves 0-2 and 2-5.
                        // Each half is retried recursively starting from the original
                        // configurations, so the two-value scheme is applied to smaller groups.
                        split_features.add(features.subList(0, k));
                        split_features.add(features.subList(k, assignments.size()));

                        new_configurations = configurations;
                        for (List<Feature> featureList : split_features) {
                            new_configurations = testFeatures(output_writer, sorted_allConstraints, originalDiag, new_configurations, featureList, numGenConfs, current_step, total_step, true, generation_type, debugging_mode);
                            if (new_configurations == null) {
                                break;
                            }
                        }
                    }
                }
            } else if (new_configurations_after_remove.size() > numGenConfs) {
                // More matches than requested: a random numGenConfs of them are kept, which bounds
                // the cross product in later steps.
                Collections.shuffle(new_configurations_after_remove);
                new_configurations = new_configurations_after_remove.subList(0, numGenConfs);
            } else {
                // Between one and numGenConfs matches: all of them are kept.
                new_configurations = new_configurations_after_remove;
            }
        }

        return new_configurations;
    }

    /**
     * Returns the cross product of configurations and assignment lists; each result is a new list
     * holding a configuration followed by one assignment list. For example, 2 configurations and 4
     * lists give 8 results. With no configurations, the assignments list itself is returned, not a
     * copy.
     */
    private static List<List<Assignment>> createNewConfigurations(@NonNull List<List<Assignment>> configurations, @NonNull List<List<Assignment>> assignments) {
        List<List<Assignment>> newConfigurations = new ArrayList<>();
        if (configurations.isEmpty()) {
            return assignments;
        }

        for (List<Assignment> configuration : configurations) {
            for (List<Assignment> assignment : assignments) {
                List<Assignment> newConfiguration = new ArrayList<>(configuration);
                newConfiguration.addAll(assignment);
                newConfigurations.add(newConfiguration);
            }
        }
        return newConfigurations;
    }

    /**
     * Appends trueAssignment to every configuration, plus a second variant with falseAssignment
     * when that is non-null; with no configurations it starts from unmodifiable singleton lists.
     */
    private static List<List<Assignment>> createNewConfigurations(@NonNull List<List<Assignment>> configurations, @NonNull Assignment trueAssignment, Assignment falseAssignment) {
        List<List<Assignment>> newConfigurations = new ArrayList<>();
        if (configurations.isEmpty()) {
            newConfigurations.add(List.of(trueAssignment));
            if (falseAssignment != null) {
                newConfigurations.add(List.of(falseAssignment));
            }
        } else {
            for (List<Assignment> configuration : configurations) {
                List<Assignment> newConfiguration_trueAssignment = new ArrayList<>(configuration);
                newConfiguration_trueAssignment.add(trueAssignment);
                newConfigurations.add(newConfiguration_trueAssignment);

                if (falseAssignment != null) {
                    List<Assignment> newConfiguration_falseAssignment = new ArrayList<>(configuration);
                    newConfiguration_falseAssignment.add(falseAssignment);
                    newConfigurations.add(newConfiguration_falseAssignment);
                }
            }
        }
        return newConfigurations;
    }


    /**
     * Builds one merged list in leaf-feature order in which allConstraints wins over configuration
     * for the same leaf; leaves found in neither are left out.
     */
    private static List<Assignment> union3(List<Assignment> configuration, List<Assignment> allConstraints, List<Feature> leafFeatures) {
        List<Assignment> union = new ArrayList<>();

        for (Feature f : leafFeatures) {
            Assignment assignment = findAssignment(configuration, f);
            // if assignment2 is not null, add assignment2 to the union
            // else if assignment is not null, add assignment to the union
            Assignment assignment2 = findAssignment(allConstraints, f);
            if (assignment2 != null) {
                union.add(assignment2);
            } else if (assignment != null) {
                union.add(assignment);
            }
        }
        return union;
    }

    /**
     * Merges each configuration in turn; the fixed constraints override the configuration's own
     * values, so every consistent configuration is made to carry them.
     */
    private static List<List<Assignment>> union2(List<List<Assignment>> configurations, List<Assignment> allConstraints, List<Feature> leafFeatures) {
        List<List<Assignment>> unions = new ArrayList<>();
        for (List<Assignment> configuration : configurations) {
            List<Assignment> union = new ArrayList<>();

            for (Feature f : leafFeatures) {
                Assignment assignment = findAssignment(configuration, f);
                // if assignment2 is not null, add assignment2 to the union
                // else if assignment is not null, add assignment to the union
                Assignment assignment2 = findAssignment(allConstraints, f);
                if (assignment2 != null) {
                    union.add(assignment2);
                } else if (assignment != null) {
                    union.add(assignment);
                }
            }
            unions.add(union);
        }
        return unions;
    }

    /**
     * Precedence is the reverse of union2: the configuration's own values win, and fixed
     * constraints only fill leaves it lacks. For example, a configuration with a=false and a fixed
     * a=true keeps a=false here, but gets a=true in union2.
     */
    private static List<List<Assignment>> union(List<List<Assignment>> configurations, List<Assignment> allConstraints, List<Feature> leafFeatures) {
        List<List<Assignment>> unions = new ArrayList<>();
        for (List<Assignment> configuration : configurations) {
            List<Assignment> union = new ArrayList<>();

            for (Feature f : leafFeatures) {
                Assignment assignment = findAssignment(configuration, f);
                // if assignment is not null, add assignment to the union
                // else if assignment2 is not null, add assignment2 to the union
                Assignment assignment2 = findAssignment(allConstraints, f);
                if (assignment != null) {
                    union.add(assignment);
                } else if (assignment2 != null) {
                    union.add(assignment2);
                }
            }
            unions.add(union);
        }
        return unions;
    }

    /**
     * Linear scan for the first assignment whose variable equals the feature name, or null when
     * there is none.
     */
    private static Assignment findAssignment(List<Assignment> allConstraints, Feature leafFeature) {
        return allConstraints.stream().filter(assignment -> assignment.getVariable().equals(leafFeature.getName())).findFirst().orElse(null);
    }

    /**
     * Matches by comparing the string forms of assignment and constraint, so it depends on both
     * toString methods producing the same text.
     */
    private static Assignment findAssignment(List<Assignment> allConstraints, Constraint c) {
        return allConstraints.stream().filter(assignment -> assignment.toString().equals(c.toString())).findFirst().orElse(null);
    }

    /**
     * Null entries mark free features; the result is a mutable list aligned with the features
     * list.
     */
    private static List<Assignment> findAssignmentsInAllConstraints(List<Assignment> allConstraints, List<Feature> features) {
        return features.stream().map(feature -> findAssignment(allConstraints, feature)).collect(Collectors.toList());
    }

    /**
     * Runs one FastDiagV3 search for a configuration over the model's possibly faulty constraints,
     * with the correct constraints as background, and returns the diagnosis found.
     */
    private static Set<Constraint> diagnosis(Requirement configuration) {
        log.debug("{}Diagnosing {} >>>", LoggerUtils.tab(), configuration);

        FMRequirementCdrModel<Feature, AbstractRelationship<Feature>, CTConstraint> diagModel = FMCdrModels.createRequirementCdrModel(featureModel, configuration);
        ChocoConsistencyChecker checker = new ChocoConsistencyChecker(diagModel);
        Set<Constraint> C = diagModel.getPossiblyFaultyConstraints();
        Set<Constraint> B = diagModel.getCorrectConstraints();
        FastDiagV3 fastDiagV3 = new FastDiagV3(checker);

        // Resets the static evaluator counters and registers a timer on every call.
        CAEvaluator.reset();

        PerformanceEvaluator.setCommonTimer("Timer for DirectDiag");

        Set<Constraint> diag = fastDiagV3.findDiagnosis(C, B);

        log.debug("{}<<< {} diagnosed", LoggerUtils.tab(), configuration);
        return diag;
    }

    /**
     * Runnable that diagnoses one candidate and records whether the result equals the target; each
     * instance builds its own model, checker and search, so tasks share only featureModel and
     * original_diag among the shown objects.
     */
    static class DiagnosisTask implements Runnable {
        private final Requirement configuration;
        private final Set<Constraint> original_diag;

        @Getter
        private Set<Constraint> diag;

        /**
         * Stays false until run finishes with a diagnosis equal to original_diag; callers read it
         * only after joining the thread.
         */
        @Getter
        private boolean isSatisfy = false;

        public DiagnosisTask(Requirement configuration, Set<Constraint> original_diag) {
            this.configuration = configuration;
            this.original_diag = original_diag;
        }

        @Override
        public void run() {
            FMRequirementCdrModel<Feature, AbstractRelationship<Feature>, CTConstraint> diagModel = FMCdrModels.createRequirementCdrModel(featureModel, configuration);
            ChocoConsistencyChecker checker = new ChocoConsistencyChecker(diagModel);
            Set<Constraint> C = diagModel.getPossiblyFaultyConstraints();
            Set<Constraint> B = diagModel.getCorrectConstraints();
            FastDiagV3 fastDiagV3 = new FastDiagV3(checker);

            diag = fastDiagV3.findDiagnosis(C, B);
            // Set equality: the same constraints in any order.
            isSatisfy = original_diag.equals(diag);
        }
    }

    /**
     * Runnable that repeatedly diagnoses a configuration and flips the assignments named in the
     * diagnosis, until the diagnosis is accepted or nothing is left to flip.
     */
    static class FixDiagnosisTask implements Runnable {
        private final List<Assignment> configuration_need_fix;
        private final List<Assignment> sorted_allConstraints;
        private final Set<Constraint> original_diag;

        @Getter
        private boolean isSatisfy = false;

        @Getter
        private List<Assignment> fixedConfiguration;

        public FixDiagnosisTask(List<Assignment> configuration_need_fix, Set<Constraint> original_diag, List<Assignment> sorted_allConstraints) {
            this.configuration_need_fix = configuration_need_fix;
            this.sorted_allConstraints = sorted_allConstraints;
            this.original_diag = original_diag;
        }

        @Override
        public void run() {
            Requirement configuration;
            // Starts from the given list; each round replaces it with a flipped copy, so the input
            // list itself is not modified.
            fixedConfiguration = configuration_need_fix;
            do {
                System.gc();
                configuration = Requirement.requirementBuilder().assignments(fixedConfiguration).build();
                FMRequirementCdrModel<Feature, AbstractRelationship<Feature>, CTConstraint> diagModel = FMCdrModels.createRequirementCdrModel(featureModel, configuration);
                ChocoConsistencyChecker checker = new ChocoConsistencyChecker(diagModel);
                Set<Constraint> C = diagModel.getPossiblyFaultyConstraints();
                Set<Constraint> B = diagModel.getCorrectConstraints();
                FastDiagV3 fastDiagV3 = new FastDiagV3(checker);
                Set<Constraint> diag = fastDiagV3.findDiagnosis(C, B);
                // Accepted when the diagnosis equals the target, or when it has the same size and
                // every constraint in it matches one of the fixed constraints by string form.
                isSatisfy = original_diag.equals(diag) || (original_diag.size() == diag.size() && diag.stream().filter(c -> findAssignment(sorted_allConstraints, c) != null).collect(Collectors.toSet()).equals(diag));
                if (!isSatisfy) {
                    List<Assignment> temp_fixedConfiguration = copyAndFixAssignments(fixedConfiguration, diag, original_diag, sorted_allConstraints);
                    // Null means every diagnosed constraint is a fixed one, so nothing can be
                    // flipped and the task ends unsatisfied.
                    if (temp_fixedConfiguration == null) {
                        isSatisfy = false;
                        break;
                    }
                    fixedConfiguration = temp_fixedConfiguration;
                }
            } while (!isSatisfy);
        }
    }

    /**
     * Copies each assignment into a new Assignment with the same variable and value, keeping the
     * order, in a LinkedList.
     */
    private static List<Assignment> copyAssignments(List<Assignment> configuration_need_fix) {
        List<Assignment> fixedConfiguration = new LinkedList<>();
        configuration_need_fix.stream().map(assignment -> Assignment.builder().variable(assignment.getVariable()).value(assignment.getValue()).build())
                .forEach(fixedConfiguration::add);
        return fixedConfiguration;
    }

    /**
     * Returns a copy of the configuration in which each assignment whose string form equals a
     * diagnosed constraint outside the fixed constraints has its value flipped; it returns null
     * when every diagnosed constraint is a fixed one.
     */
    private static List<Assignment> copyAndFixAssignments(List<Assignment> configuration_need_fix, Set<Constraint> diag, Set<Constraint> original_diag, List<Assignment> sorted_allConstraints) {
        Set<Constraint> temp_diag = diag.stream().filter(c -> findAssignment(sorted_allConstraints, c) == null).collect(Collectors.toSet());
        if (temp_diag.isEmpty()) {
            return null;
        }
        List<Assignment> fixedConfiguration = new LinkedList<>();
        for (Assignment assignment : configuration_need_fix) {
            boolean flip = false;
            for (var c : temp_diag) {
                String c_string = c.getConstraint();
                String a_string = assignment.toString();
                if (c_string.equals(a_string)) {
                    flip = true;
                    break;
                }
            }
            Assignment copy;
            // Any value other than "true", not only "false", becomes "true".
            if (flip) {
                copy = Assignment.builder().variable(assignment.getVariable()).value(assignment.getValue().equals("true") ? "false" : "true").build();
            } else {
                copy = Assignment.builder().variable(assignment.getVariable()).value(assignment.getValue()).build();
            }
            fixedConfiguration.add(copy);
        }
        return fixedConfiguration;
    }

    /**
     * Always echoes to standard output; the log file is written only when a writer is given and
     * debugging is on.
     */
    private static void printMessage(String x, BufferedWriter output_writer, boolean debugging_mode) throws IOException {
        System.out.println(x);
        if (output_writer != null && debugging_mode) {
            output_writer.write(x);
            output_writer.newLine();
        }
    }
}
