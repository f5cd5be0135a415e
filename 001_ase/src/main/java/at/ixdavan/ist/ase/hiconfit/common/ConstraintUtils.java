package at.ixdavan.ist.ase.hiconfit.common;

import at.ixdavan.ist.ase.hiconfit.kb.core.Constraint;

import java.util.Collection;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

@UtilityClass
public class ConstraintUtils {
    /**
     * Joins the texts of the constraints with the delimiter, e.g. "F1=true --- F2=false".
     *
     * @param prefix put before each text, none when null
     * @param brackets whether the result is put in square brackets
     */
    public static String convertToString(@NonNull Collection<Constraint> constraints, @NonNull String delimiter, String prefix, boolean brackets) {
        // E.g. prefix "C: " and delimiter ", " give "C: F1=true, C: F2=false".
        String joined = constraints.stream()
                .map(c -> prefix == null ? c.getConstraint() : prefix + c.getConstraint())
                .collect(Collectors.joining(delimiter));
        return brackets ? "[" + joined + "]" : joined;
    }
}
