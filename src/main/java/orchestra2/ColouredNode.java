/*
 * Holds one grid point of a predominance diagram, with the colour index that Predom.predominant
 * chooses for its equilibrated state. calculatePoint copies a reference node, sets the two axis
 * variables, equilibrates through the Calculator, and recomputes the colour. The ready and
 * equilibrated flags let later calls skip work or start from the node's own previous solution.
 */
package orchestra2;

import orchestra2.exception.ExitException;
import orchestra2.exception.ParserException;
import orchestra2.exception.ReadException;
import orchestra2.kernel.Calculator;
import orchestra2.kernel.IO;
import orchestra2.kernel.Node;
import orchestra2.kernel.NodeType;
import orchestra2.kernel.StopFlag;

class ColouredNode extends Node
{
    int colour = 0;
    private final Predom pd;
    private boolean ready = false;
    private boolean equilibrated = false;
    StopFlag stopFlag;

    ColouredNode(Predom pd, NodeType type, StopFlag stopFlag)
    {
        super(type);
        this.pd = pd;
        this.stopFlag = stopFlag;
    }

    /**
     * Always returns this. Once ready, it does no work. If a calculation fails or returns false,
     * ready stays false so the next call retries, and the colour is still recomputed from the
     * current values.
     */
    Node calculatePoint(Node re, Calculator cal, int indx, double value1, int indy, double value2)
    {
        if (!ready)
        {
            if (!equilibrated)
            {
                // Copies the starting state from re only until the first successful equilibration;
                // after that the node starts from its own last solution.
                this.clone(re);
            }
            this.setValue(indx, value1);
            this.setValue(indy, value2);
            try
            {
                if (cal.calculate(this, stopFlag))
                {
                    this.equilibrated = true;
                    this.ready = true;
                }
            }
            catch (ReadException | ParserException | ExitException e)
            {
                IO.showMessage(e);
            }

            this.setColour();

        }
        return this;
    }

    synchronized void setColour()
    {
        colour = pd.predominant(this, pd.aindx, pd.areaFactor);
    }

    /**
     * Clears ready so the next calculatePoint recalculates, and sets equilibrated so that
     * recalculation starts from this node's own state rather than from re.
     */
    synchronized void reset()
    {
        ready = false;
        equilibrated = true;
    }
}
