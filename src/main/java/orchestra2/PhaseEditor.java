/* Compile-only until issues 3 and 4 complete it. */
package orchestra2;

import java.io.IOException;
import java.io.Writer;
import java.util.TreeMap;

import javax.swing.JPanel;

import orchestra2.kernel.OrchestraReader;

class PhaseEditor
{
    TreeMap<String, Phase> phases = new TreeMap<>();

    PhaseEditor(ReactionDatabase rdb) { }
    Phase getPhase(String name) { return phases.get(name); }
    Phase getPhaseOrCreate(String name) { return phases.computeIfAbsent(name, n -> new Phase(n, "")); }
    void addPhase(String name) { getPhaseOrCreate(name); }
    void linkPhase(String name, String parent, String factor) { }
    void readPhasesFromFile(OrchestraReader reader) throws IOException { }
    void write(Writer out) throws IOException { }
    JPanel getPanel() { return new JPanel(); }
}
