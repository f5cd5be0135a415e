/*
 * Writes a Solution as an XML configuration file. The output holds a Root element with a version
 * attribute and two Items groups: gis_Switchgear takes the first 97 assignments, and
 * gis_TechnicalSpecification takes the rest. Each assignment becomes an Item whose key and
 * searchtag are the variable name and whose value is the assigned value, all escaped for use in
 * attributes.
 */
package at.ixdavan.ist.ase.siemens.io;

import at.ixdavan.ist.ase.hiconfit.cacdr_core.Assignment;
import at.ixdavan.ist.ase.hiconfit.cacdr_core.Solution;
import at.ixdavan.ist.ase.hiconfit.cacdr_core.translator.writer.SolutionWriter;

import java.io.BufferedWriter;
import java.io.IOException;

import lombok.NonNull;

public class SiemensXMLSolutionWriter extends SolutionWriter {
    /**
     * @param folder where the output will be written
     */
    public SiemensXMLSolutionWriter(String folder) {
        super(folder);
    }

    @Override
    public void write(@NonNull Solution solution) throws IOException {
        // Creates the inherited fileWriter, which must exist before it is wrapped on the next
        // line.
        createFileWriter();

        BufferedWriter writer = new BufferedWriter(fileWriter);

        try {
            writer.write("<?xml version=\"1.0\" ?>\n");
            writer.write("<Root key=\"type\" value=\"gis_Configuration\">\n");
            writer.write("\t<Attribute key=\"version\" value=\"1.3\"/>\n");
            writer.write("\t<Items key=\"type\" value=\"gis_Switchgear\">\n");

            // the first 97 assignments are switchgear features, the rest are technical specifications
            for (int i = 0; i < 97; i++) {
                Assignment assignment = solution.getAssignment(i);
                String var = escapeXml(assignment.getVariable());
                String value = escapeXml(assignment.getValue());
                writer.write(String.format("\t\t<Item key=\"%s\" searchtag=\"%s\" type=\"feature\" valid=\"1\" value=\"%s\"/>\n",
                        var, var, value));
            }

            writer.write("\t</Items>\n");
            writer.write("\t<Items key=\"type\" value=\"gis_TechnicalSpecification\">\n");

            // A solution of exactly 97 assignments gives an empty technical specification group.
            for (int i = 97; i < solution.size(); i++) {
                Assignment assignment = solution.getAssignment(i);
                String var = escapeXml(assignment.getVariable());
                String value = escapeXml(assignment.getValue());
                writer.write(String.format("\t\t<Item key=\"%s\" searchtag=\"%s\" type=\"feature\" valid=\"1\" value=\"%s\"/>\n",
                        var, var, value));
            }

            writer.write("\t</Items>\n");
            writer.write("</Root>");
        } finally {
            // Closing the BufferedWriter flushes it and closes the fileWriter beneath it.
            if (writer != null)
                writer.close();
        }
    }

    /**
     * A null value passes through as null, which String.format writes as "null".
     */
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // The ampersand is replaced first so that entities made by later replacements are not
        // escaped again. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }
}
