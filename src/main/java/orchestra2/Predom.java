/* Compile-only until issue 6 completes it. */
package orchestra2;

import java.io.IOException;
import java.util.Vector;

import javax.swing.JPanel;

import orchestra2.kernel.Calculator;
import orchestra2.kernel.FileBasket;
import orchestra2.kernel.Node;
import orchestra2.kernel.NodeType;
import orchestra2.kernel.StopFlag;

class Predom extends JPanel
{
    Axis xAxis, yAxis;
    NodeType nt;
    Calculator calculator;
    StopFlag stopFlag = new StopFlag();
    Vector<Area> areas = new Vector<>();
    Vector<String> variables = new Vector<>();
    int[] aindx;
    double[] areaFactor;
    JPanel mainPanel = new JPanel();

    Predom(FileBasket basket, Predom previous, boolean importChemistry) throws IOException { }
    void calculate() { }
    void writeToJPG(FileBasket basket, String name) { }
    Node calculatePoint(int x, int y, Node node, Calculator calculator) { return node; }
    int predominant(Node node, int[] aindx, double[] areaFactor) { return 0; }
}
