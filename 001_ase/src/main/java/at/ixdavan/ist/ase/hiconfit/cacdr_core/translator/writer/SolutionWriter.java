package at.ixdavan.ist.ase.hiconfit.cacdr_core.translator.writer;

import at.ixdavan.ist.ase.hiconfit.cacdr_core.Solution;
import at.ixdavan.ist.ase.hiconfit.common.IOUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import lombok.NonNull;

/**
 * Writes each solution to a file of its own in a folder, the files numbered 1, 2, ... in the
 * order they are written.
 */
public abstract class SolutionWriter {
    private final String folder;
    private int counter = 0;

    protected FileWriter fileWriter;

    public SolutionWriter(@NonNull String folder) {
        this.folder = folder;
    }

    public abstract void write(Solution solution) throws IOException;

    /**
     * Opens the next numbered file in the folder, creating the folder if needed.
     */
    protected void createFileWriter() throws IOException {
        IOUtils.checkAndCreateFolder(folder);
        // Incremented before use, so the first file is solution_1.xml; each writer counts on its
        // own.
        counter++;
        fileWriter = new FileWriter(new File(folder, "solution_" + counter + ".xml"));
    }
}
