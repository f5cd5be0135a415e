package at.ixdavan.ist.ase.fm.io;

import at.ixdavan.ist.ase.hiconfit.cacdr_core.Assignment;
import at.ixdavan.ist.ase.hiconfit.cacdr_core.Requirement;
import at.ixdavan.ist.ase.hiconfit.kb.fm.FMKB;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Reads a configuration file: one "variable value" pair per line, the form the configuration
 * generators write; each variable must be a feature of the knowledge base.
 */
@RequiredArgsConstructor
public class FMConfigurationReader {
    @NonNull
    private final FMKB<?, ?, ?> kb;

    public Requirement read(@NonNull File file) throws IOException {
        // Blank lines are skipped; each line is split on runs of whitespace, so tokens after the
        // second are ignored and a single token throws ArrayIndexOutOfBoundsException.
        return Requirement.requirementBuilder()
                .assignments(Files.readAllLines(file.toPath()).stream()
                        .filter(line -> !line.isBlank())
                        .map(line -> line.trim().split("\\s+"))
                        .map(pair -> {
                            // An unknown name is reported with the file in the message.
                            if (kb.getVariable(pair[0]) == null) {
                                throw new IllegalArgumentException(file + ": " + pair[0] + " is not a feature");
                            }
                            return Assignment.builder().variable(pair[0]).value(pair[1]).build();
                        })
                        .toList())
                .build();
    }
}
