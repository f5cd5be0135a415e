package at.ixdavan.ist.ase.hiconfit.kb.core;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/**
 * The string values a variable can take, each with the int value choco works with.
 */
@Getter
@ToString
@EqualsAndHashCode
public class Domain implements Cloneable {
    private final String name;
    private final DomainType type;
    private final List<String> values;
    /**
     * The choco value of values.get(i) is chocoValues.get(i); without given choco values, a value's
     * index is its choco value.
     */
    private final List<Integer> chocoValues;

    /**
     * Both lists are copied. With chocoValues null, the values map to 0..n-1, e.g. yes and no
     * become 0 and 1.
     */
    public Domain(@NonNull String name, @NonNull DomainType type, @NonNull List<String> values, List<Integer> chocoValues) {
        this.name = name;
        this.type = type;
        this.values = new ArrayList<>(values);
        this.chocoValues = chocoValues != null ? new ArrayList<>(chocoValues) : IntStream.range(0, values.size()).boxed().toList();
    }

    /**
     * @return the choco value of the given value, or -1 when the domain does not hold it
     */
    public int getChocoValue(String value) {
        // indexOf finds the first equal value, so a duplicate value always gets the choco value of
        // its first occurrence.
        int index = values.indexOf(value);
        return index < 0 ? -1 : chocoValues.get(index);
    }

    /**
     * In the order of values; these become the domain of an INT variable.
     */
    public int[] getIntValues() {
        return chocoValues.stream().mapToInt(Integer::intValue).toArray();
    }
}
