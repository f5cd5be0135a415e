package at.ixdavan.ist.ase.hiconfit.fm.core;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * A feature of a feature model, known by its name.
 */
@Getter
@RequiredArgsConstructor
public class Feature {
    @NonNull
    private final String name;

    @Override
    public String toString() {
        // The name alone, so relationships and formulas print feature names.
        return name;
    }
}
