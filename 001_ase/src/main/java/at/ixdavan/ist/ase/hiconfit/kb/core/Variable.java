package at.ixdavan.ist.ase.hiconfit.kb.core;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.chocosolver.solver.variables.IntVar;

/**
 * A named variable of a knowledge base, its domain and the choco variable that stands for it.
 */
@Getter
@RequiredArgsConstructor
public class Variable {
    /**
     * The value that stands for no value.
     */
    public static final String NULL = "NULL";

    @NonNull
    private final String name;
    @NonNull
    private final Domain domain;
    @NonNull
    private final IntVar chocoVar;

    /**
     * NULL is always assignable though no domain lists it. Any other value must be listed exactly,
     * and null is never assignable.
     */
    public boolean isAssignable(String value) {
        return NULL.equals(value) || domain.getValues().contains(value);
    }
}
