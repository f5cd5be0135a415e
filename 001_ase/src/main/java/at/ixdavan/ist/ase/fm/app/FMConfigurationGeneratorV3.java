/*
 * Turns conflict and diagnosis files into complete feature-model configurations whose FastDiagV3
 * diagnosis matches a stored one, and writes each accepted configuration and that diagnosis to
 * text files. main parses the feature model into the shared static featureModel. It then reads,
 * for every .txt file in the combination folder, the conflict assignments from the file's third
 * line and the diagnosis from its fourth. For types other than 2, testFeatures extends partial
 * configurations step by step over leaf features the conflict does not fix, keeping only
 * extensions whose diagnosis is unchanged; for type 2, batches of pre-read consistent
 * configurations are overwritten with the conflict assignments and filtered the same way. Each
 * candidate is checked by a DiagnosisTask on its own virtual thread, and all threads are joined
 * before any result is read.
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
 * This class is used to convert feature model conflicts to configurations.
 */
@Slf4j
public class FMConfigurationGeneratorV3 {
    /**
     * Resolved against the working directory and created by main before anything is written; every
     * output path is this prefix plus a file name, so the trailing slash is required.
     */
    private static final String outputFolder = "./conf/";
    /**
     * Assigned once in main by the parser, before any DiagnosisTask thread is started; tasks read
     * it without locking, which is visible to them because actions before Thread.start
     * happen-before the started thread's actions.
     */
    private static FeatureModel<Feature, AbstractRelationship<Feature>, CTConstraint> featureModel;
    /**
     * Printed instead of running when the argument checks fail; positions after the third argument
     * differ between type 2 and the other types.
     */
    private static final String usageInfo = "Syntax 1: fm_conf_gen_v3.jar <path_to_fm_file> <path_to_comb_files> <combination_generation_type=0 or 1> [num_test_features] [num_gen_confs] [debugging_mode]\n" +
            "Syntax 2: fm_conf_gen_v3.jar <path_to_fm_file> <path_to_comb_files> <combination_generation_type=2> <path_to_consistent_configurations_file> [num_gen_confs] [max_num_iterations] [debugging_mode]\n" +
            "- path_to_fm_file is the path to the fm file (.xml).\n" +
            "- path_to_comb_files is the path to the conflicts file (.da).\n" +
            "- combination_generation_type is the combination generation type (0: generate all combinations of features,\n" +
            "1: generate only two combinations of features, 2: rely on the identified consistent configurations.\n" +
            "- num_test_features is the number of features to test at the same time.\n" +
            "- path_to_consistent_configurations_file is the folder containing the identified consistent configurations\n" +
            "- num_gen_confs is the number of generated configurations for each input file.\n" +
            "- debugging_mode debugging mode (0: disable - default value, 1: enable)\n" +
            "- max_num_iterations is the maximum number of iterations (default value is 0, means loop through all consistent configurations).\n" +
            "Output: TXT files in ./conf/ folder.\n" +
            "The folder ./conf will be created if it does not exist.\n";

    /**
     * Order of work: validate arguments, create ./conf, parse the model, load consistent
     * configurations for type 2, process each comb file, then report timing; the parser is
     * disposed even when parsing or processing throws.
     */
    public static void main(String[] args) throws FeatureModelParserException, IOException, InterruptedException {
        // Only the argument count, the help flags and the existence of the model file are checked
        // here; a non-numeric numeric argument makes Integer.parseInt throw NumberFormatException
        // further down.
        if (args.length < 3 || args.length > 7 || args[0].equals("-h") || args[0].equals("--help") || Files.notExists(Paths.get(args[0]))) {
            System.out.println(usageInfo);
            return;
        }

        // Evaluator counters are reset and the named timers registered before any diagnosis runs.
        CAEvaluator.reset();
        PerformanceEvaluator.setCommonTimer("Timer for FD V3");
        PerformanceEvaluator.setCommonTimer("Timer for solver");

        File fmFile = new File(args[0]);
        File combsFolder = new File(args[1]);
        int generation_type = Integer.parseInt(args[2]);
        File consistentConfsFolder = null;
        // Defaults for absent optional arguments: one feature per step, one configuration per comb
        // file, no logging to output.txt, and 0 meaning no cap on type-2 iterations.
        int numTestFeatures = 1;
        int numGenConfs = 1;
        int debugging_mode = 0;
        int max_num_iterations = 0;
        // Type 2 takes the consistent-configuration folder in args[3], so its optional arguments
        // sit one place further right: args[4] count, args[5] iteration cap, args[6] debugging.
        // Example: "fm.xml combs 2 confs 3" asks for three configurations per comb file with no
        // cap.
        if (generation_type == 2) {
            // Exactly three arguments means the required folder argument is absent.
            if (args.length == 3) {
                System.out.println(usageInfo);
                return;
            }
            consistentConfsFolder = new File(args[3]);
            if (!consistentConfsFolder.exists()) {
                System.out.println(usageInfo);
                return;
            }
            if (args.length >= 5) {
                numGenConfs = Integer.parseInt(args[4]);
            }
            if (args.length >= 6) {
                max_num_iterations = Integer.parseInt(args[5]);
            }
            if (args.length == 7) {
                debugging_mode = Integer.parseInt(args[6]);
            }
        }
        else {
            // For the other types args[3] is the group size per step, and debugging_mode is read
            // only when exactly six arguments are given.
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

        // Must come before the FileWriter calls below, since FileWriter does not create missing
        // parent folders.
        IOUtils.checkAndCreateFolder(outputFolder);

        // The parser is chosen from the file name alone.
        FeatureModelParser<Feature, AbstractRelationship<Feature>, CTConstraint> parser = FMParserFactory.getInstance().getParser(fmFile.getName());

        try {
            featureModel = parser.parse(fmFile);
            // create kb
            FMKB<Feature, AbstractRelationship<Feature>, CTConstraint> fmKB = new FMKB<>(featureModel, false);

            // Stays empty for types other than 2, so the "Consistent configurations" line then
            // reports 0.
            List<Requirement> consistentConfs = new ArrayList<>();
            if (generation_type == 2) {
                // listFiles returns null when the path is not a readable directory, which
                // requireNonNull turns into a NullPointerException; only .txt files are read, in
                // whatever order listFiles returns.
                for (File file : Objects.requireNonNull(consistentConfsFolder.listFiles())) {
                    if (file.getName().endsWith(".txt")) {
                        // Each reader maps one file onto the shared knowledge base to produce a
                        // Requirement.
                        FMConfigurationReader reader = new FMConfigurationReader(fmKB);
                        Requirement configuration = reader.read(file);
                        consistentConfs.add(configuration);
                    }
                }
            }
            String outputFile = outputFolder + "output.txt";
            // FileWriter without the append flag truncates output.txt on every run.
            BufferedWriter output_writer = new BufferedWriter(new FileWriter(outputFile));
            try {
                // printMessage always echoes to standard output; lines reach output.txt only when
                // debugging_mode is 1.
                printMessage("feature model file: " + fmFile.getName(), output_writer, debugging_mode == 1);
                printMessage("#features: " + featureModel.getBfFeatures().size(), output_writer, debugging_mode == 1);
                printMessage("#leaf features: " + featureModel.getLeafFeatures().size(), output_writer, debugging_mode == 1);
                printMessage("Consistent configurations: " + consistentConfs.size(), output_writer, debugging_mode == 1);
                // The measured wall-clock time covers all comb files, including file reading and
                // writing, not just diagnosis.
                long startTime = System.currentTimeMillis();

                int fileCounter = 0;

                // Each .txt file here is one comb file; other files are skipped and not counted in
                // fileCounter.
                for (File file : Objects.requireNonNull(combsFolder.listFiles())) {
                    if (file.getName().endsWith(".txt")) {
                        fileCounter++;
                        printMessage("===================================================", output_writer, debugging_mode == 1);
                        printMessage("conf file: " + file.getName(), output_writer, debugging_mode == 1);

                        // read content of file as list of strings for each line
                        List<String> lines = Files.readAllLines(Paths.get(file.getAbsolutePath()));
                        // A comb file needs at least four lines, otherwise get throws
                        // IndexOutOfBoundsException; index 2 holds the conflict assignments and
                        // index 3 the diagnosis.
                        String line3 = lines.get(2);
                        String line4 = lines.get(3);

                        ConflictSetBuilder conflictSetBuilder = new ConflictSetBuilder();
                        // Cs
                        List<Assignment> sorted_allConstraints = conflictSetBuilder.buildToAssignment(line3).stream().toList();

                        // diagnosis
                        Set<Constraint> original_diag = conflictSetBuilder.buildToConstraint(line4);

                        printMessage("All constraints: " + sorted_allConstraints, output_writer, debugging_mode == 1);
                        printMessage("Diagnosis: " + original_diag, output_writer, debugging_mode == 1);

                        // Starts empty so the first testFeatures step, through
                        // createNewConfigurations, takes the new assignment lists as the initial
                        // configurations.
                        List<List<Assignment>> configurations = new ArrayList<>();

                        // Set only when a type-0/1 step cannot extend the configurations.
                        boolean fail = false;
                        if (generation_type != 2) {
                            // leaf features which are not part of the constraints
                            List<Feature> features = featureModel.getLeafFeatures().stream()
                                    .filter(f -> sorted_allConstraints.stream().noneMatch(c -> c.getVariable().equals(f.getName())))
                                    .toList();
                            // Ceiling division: 10 features with numTestFeatures 3 give 10/3 = 3
                            // plus 1 for the remainder, so 4 steps covering [0,3), [3,6), [6,9)
                            // and [9,10). A numTestFeatures of 0 makes the division throw
                            // ArithmeticException.
                            int total_steps = features.size() / numTestFeatures;
                            if (features.size() % numTestFeatures != 0)
                                total_steps++;
                            // test each group of feature
                            for (int current_step = 0; current_step < total_steps; current_step++) {
                                // Only a request to the JVM; each step may allocate many solver
                                // models.
                                System.gc();

                                int start = current_step * numTestFeatures;
                                int end = (current_step + 1) * numTestFeatures;
                                // Clamps the last slice to the list length.
                                if (end > features.size())
                                    end = features.size();

                                // A view of features; testFeatures may split it further with its
                                // own subList calls.
                                List<Feature> selected_features = features.subList(start, end);

                                // The result replaces configurations and holds at most numGenConfs
                                // partial configurations without the conflict assignments, which
                                // become the base for the next step.
                                configurations = testFeatures(output_writer, sorted_allConstraints, original_diag, configurations, selected_features, numGenConfs, current_step, total_steps, false, generation_type, debugging_mode);

                                // null means no extension of the current configurations kept the
                                // original diagnosis; the remaining steps are skipped and nothing
                                // is written for this comb file.
                                if (configurations == null) {
                                    printMessage("\t---------------------------------------------------", output_writer, debugging_mode == 1);
                                    printMessage("\tFAIL - Configuration is not complete", output_writer, debugging_mode == 1);
                                    fail = true;
                                    break;
                                }
                            }
                            if (!fail) {
                                // merge with all constraints
                                configurations = union5(configurations, sorted_allConstraints);
                            }
                        }
                        else {
                            // use existing consistent configurations consistentConfs
                            Collections.shuffle(consistentConfs);

                            // Ten consistent configurations are tested per iteration.
                            int max_selection = 10;
                            int loop_index = 0;
                            // Example: 25 consistent configurations give 25/10 + 1 = 3 iterations
                            // (batches 0-9, 10-19, 20-24); with max_num_iterations 2 the cap is
                            // min(3, 2) = 2. With exactly 20 the third batch is empty because both
                            // indexes clamp to 20.
                            int max_loop = max_num_iterations == 0 ?
                                    ((consistentConfs.size() / max_selection) + 1) :
                                    Math.min((consistentConfs.size() / max_selection) + 1, max_num_iterations);
                            boolean success = false;
                            // Declared outside the loop, so accepted configurations accumulate
                            // across batches and the count compared with numGenConfs is a running
                            // total.
                            List<List<Assignment>> new_configurations_after_remove = new ArrayList<>();
                            // Collects the candidates whose diagnosis differs from the original.
                            List<List<Assignment>> configurations_need_to_fix = new ArrayList<>();
                            do {
                                // Both ends are clamped to the list size so subList never goes
                                // past the end.
                                int min_index = Math.min(loop_index * max_selection, consistentConfs.size());
                                int max_index = Math.min((loop_index + 1) * max_selection, consistentConfs.size());

                                printMessage("\t---------------------------------------------------", output_writer, debugging_mode == 1);
                                printMessage("\tSelect " + min_index + " to "+(max_index-1)+" consistent configurations", output_writer, debugging_mode == 1);

                                // Requirement values are read through Solution::getAssignments, so
                                // each selected item becomes its assignment list.
                                List<List<Assignment>> selected_consistent_configurations = consistentConfs.subList(min_index, max_index).stream()
                                        .map(Solution::getAssignments)
                                        .toList();

                                // merge with all constraints
                                printMessage("\t\tMerging configurations with diagnosis", output_writer, debugging_mode == 1);
                                // union4 drops every assignment whose variable also appears in the
                                // conflict, then appends the conflict assignments, so the conflict
                                // values override. Example: A true, B false with conflict B true
                                // becomes A true, B true.
                                List<List<Assignment>> new_configurations_after_union = union4(selected_consistent_configurations, sorted_allConstraints);

                                System.gc();

                                printMessage("\t\tTesting configurations", output_writer, debugging_mode == 1);
                                List<DiagnosisTask> diagnosis_tasks = new ArrayList<>();
                                // The map runs sequentially, so diagnosis_tasks gets one task per
                                // candidate in the same order as threads and as
                                // new_configurations_after_union; the loop below relies on this
                                // index alignment.
                                List<Thread> threads = new_configurations_after_union.stream()
                                        .map(configuration -> {
                                            DiagnosisTask task = new DiagnosisTask(
                                                    Requirement.requirementBuilder().assignments(configuration).build(),
                                                    original_diag);
                                            diagnosis_tasks.add(task);
                                            // Threads are created unstarted so none runs before
                                            // the whole list exists.
                                            return Thread.ofVirtual().unstarted(task);
                                        }).toList();
                                threads.forEach(Thread::start);

                                // join waits for every diagnosis and also makes each task's
                                // isSatisfy write visible to this thread before it is read.
                                for (Thread thread : threads) {
                                    thread.join();
                                }

                                // separate configurations with the original diagnosis from the others
                                for (int index = 0; index < diagnosis_tasks.size(); index++) {
                                    // A candidate is accepted when its fresh diagnosis equals the
                                    // one read from the comb file.
                                    if (diagnosis_tasks.get(index).isSatisfy()) {
                                        new_configurations_after_remove.add(new_configurations_after_union.get(index));
                                    }
                                    else {
                                        configurations_need_to_fix.add(new_configurations_after_union.get(index));
                                    }
                                }

                                printMessage("\t\t#success configurations: "+ new_configurations_after_remove.size(), output_writer, debugging_mode == 1);
                                // Example: numGenConfs 3, with 2 accepted in the first batch and 4
                                // in the second, gives a total of 6; the first 3 in acceptance
                                // order are kept.
                                if (new_configurations_after_remove.size() >= numGenConfs) {
                                    printMessage("\t\tSUCCESS", output_writer, debugging_mode == 1);
                                    success = true;
                                    // A subList view of the accumulated list; setting success ends
                                    // the do-while.
                                    configurations = new_configurations_after_remove.subList(0, numGenConfs);
                                }
                                else {
                                    loop_index++;
                                    // Once the cap is reached, whatever was accepted (possibly
                                    // fewer than numGenConfs, or none) is still passed on for
                                    // saving.
                                    if (loop_index >= max_loop) {
                                        printMessage("\t---------------------------------------------------", output_writer, debugging_mode == 1);
                                        printMessage("\tFAIL - Not enough generated configurations - after " + loop_index + " iterations.", output_writer, debugging_mode == 1);
                                        configurations = new ArrayList<>(new_configurations_after_remove);
                                        break;
                                    }
                                }
                            } while (!success);
                        }

                        // null comes only from the type-0/1 path.
                        if (configurations != null) {
                            printMessage("\t---------------------------------------------------", output_writer, debugging_mode == 1);

                            for (int i = 0; i < configurations.size(); i++) {
                                List<Assignment> configuration = configurations.get(i);
                                printMessage("\tConfiguration " + (i + 1) + ": ", output_writer, debugging_mode == 1);
                                // Lists shorter than the number of leaf features are reported but
                                // not written; the check compares sizes only, not which features
                                // are present.
                                if (configuration.size() < featureModel.getLeafFeatures().size()) {
                                    printMessage("\tFAIL - Configuration is not complete", output_writer, debugging_mode == 1);
                                }
                                else {
                                    // write to file
                                    printMessage("\tSAVE TO FILE", output_writer, debugging_mode == 1);
                                    // replace changes every occurrence of "comb" in the name; for
                                    // example comb_7.txt with i = 0 becomes conf1__7.txt in
                                    // ./conf/.
                                    String confFile = outputFolder + file.getName().replace("comb", "conf" + (i + 1) + "_");
                                    BufferedWriter conf_writer = new BufferedWriter(new FileWriter(confFile));
                                    try {
                                        // Writes one "variable value" line per assignment, with no
                                        // trailing newline.
                                        boolean first = true;
                                        for (Assignment assignment : configuration) {
                                            if (first) {
                                                first = false;
                                            }
                                            else {
                                                conf_writer.newLine();
                                            }
                                            conf_writer.write(assignment.getVariable() + " " + assignment.getValue());
                                        }

                                        // One diagnosis file per saved configuration, each holding
                                        // the same diagnosis joined by " --- " and ending with a
                                        // newline.
                                        String diagFile = outputFolder + file.getName().replace("comb", "original_diag" + (i + 1) + "_");
                                        BufferedWriter diag_writer = new BufferedWriter(new FileWriter(diagFile));
                                        try {
                                            diag_writer.write(ConstraintUtils.convertToString(original_diag, " --- ", null, false));
                                            diag_writer.newLine();
                                        } finally {
                                            if (diag_writer != null) diag_writer.close();
                                        }
                                    } finally {
                                        // The configuration file is closed after the diagnosis
                                        // file, even if writing either one throws.
                                        if (conf_writer != null) conf_writer.close();
                                    }
                                }
                            }
                        }
                    }
                }
                long endTime = System.currentTimeMillis();
                long totalTime = endTime - startTime;
                printMessage("Total time: " + totalTime + " ms", output_writer, debugging_mode == 1);
                printMessage("#files: " + fileCounter, output_writer, debugging_mode == 1);
                // With no .txt files fileCounter is 0, and the double division then yields NaN for
                // 0 ms or Infinity otherwise, instead of throwing.
                printMessage("Execution time: " + ((double)totalTime / fileCounter) + " ms", output_writer, debugging_mode == 1);
            } finally {
                // Closing in finally flushes output.txt even when a comb file throws.
                if (output_writer != null) output_writer.close();
            }
        } finally {
            // Runs even when parsing or processing throws.
            if (parser != null) parser.dispose();
        }
    }

    /**
     * For each conflict assignment, prints its position, the assignment, and the index of the
     * first assignment in t_configuration with the same variable, or -1 when none matches; writes
     * to standard output only.
     */
    private static void print_indexes_from_configuration(List<Assignment> sorted_allConstraints, List<Assignment> t_configuration) {
        for (int i = 0; i < sorted_allConstraints.size(); i++) {
            Assignment assignment = sorted_allConstraints.get(i);
            int index = IntStream.range(0, t_configuration.size())
                    .filter(j -> t_configuration.get(j).getVariable().equals(assignment.getVariable()))
                    .findFirst()
                    .orElse(-1);
            System.out.println(i + " - " + sorted_allConstraints.get(i) + " - " + index);
        }
    }

    /**
     * Same report as print_indexes_from_configuration, but matches assignment variables against
     * feature names.
     */
    private static void print_indexes_from_features(List<Assignment> sorted_allConstraints, List<Feature> features) {
        for (int i = 0; i < sorted_allConstraints.size(); i++) {
            Assignment assignment = sorted_allConstraints.get(i);
            int index = IntStream.range(0, features.size())
                    .filter(j -> features.get(j).getName().equals(assignment.getVariable()))
                    .findFirst()
                    .orElse(-1);
            System.out.println(i + " - " + sorted_allConstraints.get(i) + " - " + index);
        }
    }

    /**
     * Draws random indexes, retrying duplicates, until num_selected_configurations distinct ones
     * are collected, then returns their assignment lists in draw order. It returns only when 1 ≤
     * num_selected_configurations ≤ consistentConfs.size(); an empty list makes nextInt throw
     * IllegalArgumentException.
     */
    private static List<List<Assignment>> selectConf(List<Requirement> consistentConfs, int num_selected_configurations) {
        Random r = new Random();
        List<Integer> selected_indexes = new ArrayList<>();

        while (true) {
            int index = r.nextInt(consistentConfs.size());
            if (!selected_indexes.contains(index)) {
                selected_indexes.add(index);
                if (selected_indexes.size() == num_selected_configurations) {
                    List<List<Assignment>> selected_confs = new ArrayList<>();
                    selected_indexes.forEach(index1 -> {
                        selected_confs.add(consistentConfs.get(index1).getAssignments());
                    });
                    return selected_confs;
                }
            }
        }
    }

    /**
     * Extends every current partial configuration with values for the given features, checks each
     * extension with the conflict appended, and keeps those whose diagnosis equals originalDiag.
     * It returns at most numGenConfs survivors (a random sample when more survive), or null when
     * none survive and the group cannot be split further; tab only indents the log lines of
     * recursive calls.
     */
    private static List<List<Assignment>> testFeatures(BufferedWriter output_writer,
                                                       List<Assignment> sorted_allConstraints,
                                                       Set<Constraint> originalDiag,
                                                       List<List<Assignment>> configurations,
                                                       List<Feature> features,
                                                       int numGenConfs,
                                                       int current_step,
                                                       int total_step,
                                                       boolean tab,
                                                       int generation_type,
                                                       int debugging_mode) throws IOException, InterruptedException {
        printMessage("---------------------------------------------------", output_writer, debugging_mode == 1);

        // Logs the step as, for example, "3/4 - " followed by the feature group.
        printMessage((tab ? "\t" : "") + (current_step + 1) + "/" + total_step + " - " + features, output_writer, debugging_mode == 1);

        List<List<Assignment>> new_configurations = null;

        List<List<Assignment>> new_assignments = new ArrayList<>();
        // assign value for features
        if (generation_type == 0) {
            for (Feature feature : features) {
                Assignment true_assignment = Assignment.builder()
                        .variable(feature.getName())
                        .value("true")
                        .build();
                Assignment false_assignment = Assignment.builder()
                        .variable(feature.getName())
                        .value("false")
                        .build();

                // The first feature seeds the two single-element lists.
                if (new_assignments.isEmpty()) {
                    new_assignments.add(List.of(true_assignment));
                    new_assignments.add(List.of(false_assignment));
                }
                else {
                    List<List<Assignment>> temp = new ArrayList<>();
                    for (List<Assignment> assignment : new_assignments) {
                        List<Assignment> new_assignment_true = new ArrayList<>(assignment);
                        new_assignment_true.add(true_assignment);
                        temp.add(new_assignment_true);

                        List<Assignment> new_assignment_false = new ArrayList<>(assignment);
                        new_assignment_false.add(false_assignment);
                        temp.add(new_assignment_false);
                    }
                    // The contents are replaced in place so the next feature extends every
                    // combination built so far.
                    new_assignments.clear();
                    new_assignments.addAll(temp);
                }
            }
        }
        else {
            // Any type other than 0 builds exactly two lists: all features true, and all features
            // false. Example: a, b, c give [a true, b true, c true] and [a false, b false, c
            // false].
            new_assignments.add(new ArrayList<>());
            new_assignments.add(new ArrayList<>());
            for (Feature feature : features) {
                Assignment true_assignment = Assignment.builder()
                        .variable(feature.getName())
                        .value("true")
                        .build();
                Assignment false_assignment = Assignment.builder()
                        .variable(feature.getName())
                        .value("false")
                        .build();
                new_assignments.get(0).add(true_assignment);
                new_assignments.get(1).add(false_assignment);
            }
        }

        // merge current configuration with possible options
        new_configurations = createNewConfigurations(configurations, new_assignments);

        // Candidates are checked with the conflict assignments appended; union5 keeps order and
        // count, so index i here matches index i in new_configurations.
        List<List<Assignment>> new_configurations_after_union_to_check = union5(new_configurations, sorted_allConstraints);

        // check satisfiable
        List<DiagnosisTask> tasks = new ArrayList<>();
        // The map runs sequentially, so tasks stays index-aligned with the candidates; all threads
        // start before any is joined.
        List<Thread> threads = new_configurations_after_union_to_check.stream()
                .map(configuration -> {
                    DiagnosisTask task = new DiagnosisTask(
                            Requirement.requirementBuilder().assignments(configuration).build(),
                            originalDiag);
                    tasks.add(task);
                    return Thread.ofVirtual().unstarted(task);
                }).toList();
        threads.forEach(Thread::start);

        for (Thread thread: threads) {
            thread.join();
        }

        List<List<Assignment>> new_configurations_after_check = new ArrayList<>();
        for (int index = 0; index < tasks.size(); index++) {
            if (tasks.get(index).isSatisfy()) {
                // The entry kept is the version without the conflict assignments, so later steps
                // do not append them twice.
                new_configurations_after_check.add(new_configurations.get(index));
            }
        }
        printMessage((tab ? "\t" : "") + "#configurations after remove: " + new_configurations_after_check.size(), output_writer, debugging_mode == 1);

        if (new_configurations_after_check.isEmpty()) {
            // Type 0 has already tried every combination of the group, so it fails at once.
            if (generation_type == 0) {
                return null;
            }

            // A single feature whose true and false values both failed cannot be split further.
            if (features.size() == 1) {
                return null;
            }
            else {
                // split the features into two halves and test each half separately
                List<List<Feature>> split_features = new ArrayList<>();
                // Example: five features split into [0,2) and [2,5), and the second half may split
                // again. The halves run in sequence, the second starting from what the first
                // returned, so any failing half fails the whole group.
                int k = features.size() / 2;
                split_features.add(features.subList(0, k));
                split_features.add(features.subList(k, features.size()));

                // Starts from the configurations passed to this call, not from the rejected
                // extensions.
                new_configurations = configurations;

                for (List<Feature> featureList : split_features) {
                    new_configurations = testFeatures(output_writer, sorted_allConstraints, originalDiag, new_configurations, featureList, numGenConfs, current_step, total_step, true, generation_type, debugging_mode);
                    if (new_configurations == null) {
                        return null;
                    }
                }

                return new_configurations;
            }
        }

        // Keeps a random sample so the next step's product stays bounded; subList gives a view of
        // the shuffled list. Example: 8 survivors with numGenConfs 3 leave 3 random ones.
        if (new_configurations_after_check.size() > numGenConfs) {
            Collections.shuffle(new_configurations_after_check);
            new_configurations = new_configurations_after_check.subList(0, numGenConfs);
        }
        else {
            new_configurations = new_configurations_after_check;
        }

        return new_configurations;
    }

    /**
     * Returns the assignments list itself, not a copy, when configurations is empty; otherwise
     * each new list is a configuration followed by one assignment list.
     */
    private static List<List<Assignment>> createNewConfigurations(@NonNull List<List<Assignment>> configurations, @NonNull List<List<Assignment>> assignments) {
        List<List<Assignment>> newConfigurations = new ArrayList<>();
        if (configurations.isEmpty()) {
            return assignments;
        }
        else {
            for (List<Assignment> configuration : configurations) {
                for (List<Assignment> assignment : assignments) {
                    List<Assignment> newConfiguration = new ArrayList<>(configuration);
                    newConfiguration.addAll(assignment);
                    newConfigurations.add(newConfiguration);
                }
            }
        }
        return newConfigurations;
    }

    /**
     * Adds one feature at a time: each configuration branches into a copy ending in trueAssignment
     * and, when falseAssignment is non-null, a copy ending in falseAssignment. From an empty input
     * it returns immutable List.of singletons.
     */
    private static List<List<Assignment>> createNewConfigurations(@NonNull List<List<Assignment>> configurations, @NonNull Assignment trueAssignment, Assignment falseAssignment) {
        List<List<Assignment>> newConfigurations = new ArrayList<>();
        if (configurations.isEmpty()) {
            newConfigurations.add(List.of(trueAssignment));
            if (falseAssignment != null)
                newConfigurations.add(List.of(falseAssignment));
        }
        else {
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
     * Builds one configuration in leaf-feature order: for each leaf the conflict's assignment
     * wins, else the configuration's; leaves present in neither are omitted, and assignments to
     * non-leaf variables are dropped.
     */
    private static List<Assignment> union3(List<Assignment> configuration,
                                                                            List<Assignment> allConstraints,
                                                                            List<Feature> leafFeatures) {
        List<Assignment> union = new ArrayList<>();
        for (Feature f: leafFeatures) {
            Assignment assignment = findAssignment(configuration, f);
            Assignment assignment2 = findAssignment(allConstraints, f);
            if (assignment2 != null) {
                union.add(assignment2);
            }
            else {
                if (assignment != null)
                    union.add(assignment);
            }
        }
        return union;
    }

    /**
     * Keeps the configuration assignments whose variable is absent from allConstraints, in their
     * order, then appends all of allConstraints, so conflict values override. Each check scans
     * allConstraints, so the cost is configuration size × constraint count.
     */
    private static List<List<Assignment>> union4(List<List<Assignment>> configurations,
                                                                            List<Assignment> allConstraints) {
        List<List<Assignment>> unions = new ArrayList<>();
        for (List<Assignment> configuration: configurations) {
            List<Assignment> union = new ArrayList<>();
            for (Assignment assignment: configuration) {
                if (allConstraints.stream().noneMatch(c -> c.getVariable().equals(assignment.getVariable()))) {
                    union.add(assignment);
                }
            }
            union.addAll(allConstraints);
            unions.add(union);
        }
        return unions;
    }

    /**
     * Applies union3's rule to each configuration: per leaf feature, the conflict's value takes
     * priority.
     */
    private static List<List<Assignment>> union2(List<List<Assignment>> configurations,
                                                                            List<Assignment> allConstraints,
                                                                            List<Feature> leafFeatures) {
        List<List<Assignment>> unions = new ArrayList<>();
        for (List<Assignment> configuration: configurations) {
            List<Assignment> union = new ArrayList<>();
            for (Feature f: leafFeatures) {
                Assignment assignment = findAssignment(configuration, f);
                Assignment assignment2 = findAssignment(allConstraints, f);
                if (assignment2 != null) {
                    union.add(assignment2);
                }
                else {
                    if (assignment != null)
                        union.add(assignment);
                }
            }
            unions.add(union);
        }
        return unions;
    }

    /**
     * Plain concatenation with no duplicate check; callers need configuration and allConstraints
     * to name different variables, which the type-0/1 path guarantees by filtering features.
     */
    private static List<List<Assignment>> union5(List<List<Assignment>> configurations,
                                                 List<Assignment> allConstraints) {
        List<List<Assignment>> unions = new ArrayList<>();
        for (List<Assignment> configuration: configurations) {
            List<Assignment> union = new ArrayList<>(configuration);
            union.addAll(allConstraints);
            unions.add(union);
        }
        return unions;
    }

    /**
     * The opposite priority to union2: the configuration's own assignment wins, and the conflict's
     * is used only when the configuration has none for that leaf.
     */
    private static List<List<Assignment>> union(List<List<Assignment>> configurations,
                                                                            List<Assignment> allConstraints,
                                                                            List<Feature> leafFeatures) {
        List<List<Assignment>> unions = new ArrayList<>();
        for (List<Assignment> configuration: configurations) {
            List<Assignment> union = new ArrayList<>();
            for (Feature f: leafFeatures) {
                Assignment assignment = findAssignment(configuration, f);
                Assignment assignment2 = findAssignment(allConstraints, f);
                if (assignment != null) {
                    union.add(assignment);
                }
                else if (assignment2 != null) {
                    union.add(assignment2);
                }
            }
            unions.add(union);
        }
        return unions;
    }

    /**
     * Matches the variable against the feature's name and returns the first match, or null.
     */
    private static Assignment findAssignment(List<Assignment> allConstraints, Feature leafFeature) {
        return allConstraints.stream()
                .filter(assignment -> assignment.getVariable().equals(leafFeature.getName()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Compares the full toString text of assignment and constraint, so variable and value must
     * both agree in that form; returns null when none matches.
     */
    private static Assignment findAssignment(List<Assignment> allConstraints, Constraint c) {
        return allConstraints.stream()
                .filter(assignment -> assignment.toString().equals(c.toString()))
                .findFirst()
                .orElse(null);
    }

    /**
     * The result is aligned with features and holds null for features without an assignment.
     */
    private static List<Assignment> findAssignmentsInAllConstraints(List<Assignment> allConstraints, List<Feature> features) {
        return features.stream()
                .map(feature -> findAssignment(allConstraints, feature))
                .collect(Collectors.toList());
    }

    /**
     * Runs the same diagnosis as DiagnosisTask.run, but on the calling thread, resetting
     * CAEvaluator and registering a timer first and logging at debug level around it. C holds the
     * possibly faulty constraints built from the configuration, B those taken as correct, and
     * FastDiagV3 searches C for a diagnosis against B.
     */
    private static Set<Constraint> diagnosis(Requirement configuration) {
        log.debug("{}Diagnosing {} >>>", LoggerUtils.tab(), configuration);
        FMRequirementCdrModel<Feature, AbstractRelationship<Feature>, CTConstraint> diagModel = FMCdrModels.createRequirementCdrModel(featureModel, configuration);

        ChocoConsistencyChecker checker = new ChocoConsistencyChecker(diagModel);

        Set<Constraint> C = diagModel.getPossiblyFaultyConstraints();
        Set<Constraint> B = diagModel.getCorrectConstraints();

        FastDiagV3 fastDiagV3 = new FastDiagV3(checker);
        CAEvaluator.reset();

        PerformanceEvaluator.setCommonTimer("Timer for DirectDiag");
        Set<Constraint> diag = fastDiagV3.findDiagnosis(C, B);

        log.debug("{}<<< {} diagnosed", LoggerUtils.tab(), configuration);

        return diag;
    }

    /**
     * Runnable for one virtual thread: builds its own diagnosis model and checker from the shared
     * featureModel and its configuration, so tasks share no solver state, and records whether the
     * diagnosis equals original_diag. isSatisfy stays false until run completes, so read it only
     * after join.
     */
    static class DiagnosisTask implements Runnable {
        private final Requirement configuration;
        private final Set<Constraint> original_diag;
        @Getter
        private Set<Constraint> diag;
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
            Set<Constraint> diag = fastDiagV3.findDiagnosis(C, B);

            // Set equality: the same constraints, regardless of order.
            isSatisfy = original_diag.equals(diag);
        }
    }

    /**
     * Repeatedly diagnoses a configuration and flips the values the diagnosis blames, until it is
     * accepted or nothing flippable remains; fixedConfiguration then holds the last version tried.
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
            fixedConfiguration = configuration_need_fix;
            do {
                System.gc();
                FMRequirementCdrModel<Feature, AbstractRelationship<Feature>, CTConstraint> diagModel = FMCdrModels.createRequirementCdrModel(featureModel, Requirement.requirementBuilder().assignments(fixedConfiguration).build());

                ChocoConsistencyChecker checker = new ChocoConsistencyChecker(diagModel);

                Set<Constraint> C = diagModel.getPossiblyFaultyConstraints();
                Set<Constraint> B = diagModel.getCorrectConstraints();

                FastDiagV3 fastDiagV3 = new FastDiagV3(checker);
                Set<Constraint> diag = fastDiagV3.findDiagnosis(C, B);

                // Accepted if the diagnosis equals original_diag, or if it has the same size and
                // every constraint in it matches a conflict assignment by text.
                isSatisfy = original_diag.equals(diag)
                        || (original_diag.size() == diag.size()
                        && diag.stream()
                        .filter(c -> findAssignment(sorted_allConstraints, c) != null)
                        .collect(Collectors.toSet())
                        .equals(diag));

                if (!isSatisfy) {
                    // null means every diagnosed constraint comes from the conflict, so no flip is
                    // possible and the task stops with isSatisfy false.
                    List<Assignment> temp_fixedConfiguration = copyAndFixAssignments(fixedConfiguration, diag, original_diag, sorted_allConstraints);
                    if (temp_fixedConfiguration == null) {
                        isSatisfy = false;
                        return;
                    }
                    else {
                        fixedConfiguration = temp_fixedConfiguration;
                    }
                }
            } while (!isSatisfy);
        }
    }

    /**
     * Builds fresh Assignment objects with the same variable and value into a LinkedList, so later
     * edits to the copy leave the input untouched.
     */
    private static List<Assignment> copyAssignments(List<Assignment> configuration_need_fix) {
        List<Assignment> fixedConfiguration = new LinkedList<>();
        configuration_need_fix.stream()
                .map(assignment -> Assignment.builder()
                        .variable(assignment.getVariable())
                        .value(assignment.getValue())
                        .build())
                .forEach(fixedConfiguration::add);
        return fixedConfiguration;
    }

    private static List<Assignment> copyAndFixAssignments(List<Assignment> configuration_need_fix,
                                                          Set<Constraint> diag,
                                                          Set<Constraint> original_diag,
                                                          List<Assignment> sorted_allConstraints) {
        // Only diagnosed constraints that are not conflict assignments may be flipped; conflict
        // values stay fixed.
        Set<Constraint> temp_diag = diag.stream()
                .filter(c -> findAssignment(sorted_allConstraints, c) == null)
                .collect(Collectors.toSet());
        if (temp_diag.isEmpty()) {
            return null;
        }
        else {
            List<Assignment> fixedConfiguration = new LinkedList<>();
            for (Assignment assignment: configuration_need_fix) {
                // flip the value of assignments which are part of the diagnosis
                boolean flip = false;
                // An assignment is flipped when its toString equals the getConstraint text of a
                // remaining diagnosed constraint.
                for (Constraint c: temp_diag) {
                    String c_string = c.getConstraint();
                    String a_string = assignment.toString();
                    if (c_string.equals(a_string)) {
                        flip = true;
                        break;
                    }
                }

                Assignment copy;
                if (flip) {
                    // "true" becomes "false"; any other value, including "false", becomes "true".
                    // Example: a blamed assignment with value false comes back as true.
                    copy = Assignment.builder()
                            .variable(assignment.getVariable())
                            .value(assignment.getValue().equals("true") ? "false" : "true")
                            .build();
                }
                else {
                    copy = Assignment.builder()
                            .variable(assignment.getVariable())
                            .value(assignment.getValue())
                            .build();
                }

                // Every assignment is copied, flipped or not, so the result keeps the input's
                // length and order.
                fixedConfiguration.add(copy);
            }
            return fixedConfiguration;
        }
    }

    /**
     * Always echoes x to standard output, and appends it as a line to output.txt only when
     * debugging_mode is true and a writer is given.
     */
    private static void printMessage(String x, BufferedWriter output_writer, boolean debugging_mode) throws IOException {
        System.out.println(x);
        if (output_writer != null && debugging_mode) {
            output_writer.write(x);
            output_writer.newLine();
        }
    }
}
