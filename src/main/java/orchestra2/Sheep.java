/*
 * Runs one worker thread that computes grid points of pd. Starting at (xstart, ystart), it walks
 * outward in a square spiral up to irange, then spirals back inward, computing each point through
 * pd.calculatePoint. Each thread uses its own Node and a clone of pd's calculator, and it stops on
 * pd.stopFlag.cancelled.
 */
package orchestra2;

import orchestra2.kernel.Calculator;
import orchestra2.kernel.Node;

class Sheep extends Thread
{ Predom pd;
  int xstart;
  int ystart;
  int xmin = 0;
  int ymin = 0;
  int xmax;
  int ymax;
  
  int irange;
  
  Sheep(Predom pd,int xstart, int ystart, int irange)
  { this.pd      = pd;
    this.xstart  = xstart;
    this.ystart  = ystart;
    this.xmax    = pd.xAxis.steps - 1;
    this.ymax    = pd.yAxis.steps - 1;
    this.irange  = irange;
  }
  
  @Override
 
 public void run()
 { int x, y;
    Node node=new Node(pd.nt);
    Calculator calculator=pd.calculator.clone();

    int i, j;
    int irange = this.irange;
    x = xstart;
    y = ystart;
    i = 0;
    // Each returned node is passed to the next call, so every point is computed with the node from
    // the previous point.
    node = calculatePoint(x, y, node, calculator);
    // walk outwards in a square spiral around the start point
    while (i <= irange)
    { for (j = 0; j < i; j++)
      {x = x + 1;node = calculatePoint(x, y, node, calculator);if (pd.stopFlag.cancelled) break;}
      for (j = 0; j < i; j++)
      {y = y - 1;node = calculatePoint(x, y, node, calculator);if (pd.stopFlag.cancelled) break;}
      for (j = 0; j < i + 2; j++)
      {x = x - 1;node = calculatePoint(x, y, node, calculator);if (pd.stopFlag.cancelled) break;}
      for (j = 0; j < i + 2; j++)
      {y = y + 1;node = calculatePoint(x, y, node, calculator);if (pd.stopFlag.cancelled) break;}
      i=i+4;
      // A cancel inside an arm only breaks that arm; this check ends the outward walk.
      if (pd.stopFlag.cancelled) break;
    }
    // Shifts one cell diagonally; the inward arms then have lengths i, i, i-2, i-2, with i falling
    // by 4 from irange.
    y = y - 1;
    x = x + 1;
    // and back inwards again
    for (i = irange; i >= 0; i=i-4)
     { for (j = 0; j < i; j++)
       {y = y - 1;node = calculatePoint(x, y, node, calculator);if (pd.stopFlag.cancelled) break;}
       for (j = 0; j < i; j++)
       {x = x + 1;node = calculatePoint(x, y, node, calculator);if (pd.stopFlag.cancelled) break;}
       for (j = 0; j < i - 2; j++)
       {y = y + 1;node = calculatePoint(x, y, node, calculator);if (pd.stopFlag.cancelled) break;}
       for (j = 0; j < i - 2; j++)
       {x = x - 1;node = calculatePoint(x, y, node, calculator);if (pd.stopFlag.cancelled) break;}
       if (pd.stopFlag.cancelled) return;
     }
  }
  
  Node calculatePoint(int x,int y,Node node,Calculator calculator)
  { if (x>xmax) x=xmax; else if (x<xmin) x=xmin;
    if (y>ymax) y=ymax; else if (y<ymin) y=ymin;
    return pd.calculatePoint(x,y,node,calculator);
  }
  
}
