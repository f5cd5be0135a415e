package at.ixdavan.ist.ase.hiconfit.common;

import lombok.experimental.UtilityClass;

@UtilityClass
public class LoggerUtils {
    /**
     * @return the indentation that log messages start with
     */
    public static String tab() {
        return "\t";
    }
}
