/*
 * Compares the calculated iron and salt chemistry against values worked out by hand with the
 * Davies activity coefficients, and checks stop flags and multi-threaded node processing. The
 * solve helper sets pH and pe on a node and requires the calculation to succeed. The salt helper
 * writes an inline input file to a temporary basket and calculates one default node from it.
 */
package orchestra2.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;

public class CalculatorTest {

	/** The Davies activity coefficient of charge z at ionic strength i. */
	static double gamma(final double z, final double i) {
		return Math.pow(10, -0.51 * z * z * (Math.sqrt(i) / (1 + Math.sqrt(i)) - 0.3 * i));
	}

	static Calculator example() throws Exception {
		return new Calculator(new FileID(new FileBasket("example"), "chemistry.inp"));
	}

	static Node solve(final Calculator calculator, final Node node, final double pH, final double pe) throws Exception {
		node.setValue(calculator.nodeType.getIndex("pH"), pH);
		node.setValue(calculator.nodeType.getIndex("pe"), pe);
		assertTrue(calculator.calculate(node, new StopFlag()));
		return node;
	}

	static void assertClose(final double expected, final double actual) {
		// The tolerance is relative, so an expected value of 0 has to match exactly.
		assertEquals(expected, actual, Math.abs(expected) * 1e-8);
	}

	/**
	 * By hand, at I = 0.1: with ferrihydrite, log a(Fe+3) = 3.191 - 3 pH; each complex follows from
	 * its log K. Without it, the total of 0.001 fixes a(Fe+3).
	 */
	@Test
	public void ironSpeciesAgreeWithAHandCalculation() throws Exception {
		Calculator c = example();
		double g1 = gamma(1, 0.1), g2 = gamma(2, 0.1), g3 = gamma(3, 0.1);

		// At pH 3, log a(Fe+3) = 3.191 - 3 * 3 = -5.809. Each complex adds its log K and n times
		// the pH, so for FeOH+2 the log activity is -2.19 - 5.809 + 3. Fe+2 adds 13.032 and
		// subtracts the pe of 15.
		Node n = solve(c, new Node(c.nodeType), 3, 15);
		assertClose(Math.pow(10, -5.809) / g3, n.getValue("Fe+3.con"));
		assertClose(Math.pow(10, -2.19 - 5.809 + 3) / g2, n.getValue("FeOH+2.con"));
		assertClose(Math.pow(10, -5.67 - 5.809 + 6) / g1, n.getValue("Fe(OH)2+.con"));
		assertClose(Math.pow(10, 13.032 - 5.809 - 15) / g2, n.getValue("Fe+2.con"));
		assertClose(0.001, n.getValue("Ferrihydrite.min") + n.getValue("Fe+3.diss"));
		assertTrue(n.getValue("Ferrihydrite.min") > 9e-4);

		// The node from the previous solve is reused. At pe -2 the mineral dissolves, so a(Fe+3)
		// is the total of 0.001 divided by the concentration that each species gives per unit
		// a(Fe+3). For example, FeOH+ gives 10^(-9.5 + 13.032 + 2 + 3) = 10^8.532.
		n = solve(c, n, 3, -2);
		double a = 0.001 / (1 / g3 + Math.pow(10, 0.81) / g2 + Math.pow(10, 0.33) / g1 + Math.pow(10, -3.56)
				+ Math.pow(10, -9.6) / g1 + Math.pow(10, 15.032) / g2 + Math.pow(10, 8.532) / g1);
		assertClose(a / g3, n.getValue("Fe+3.con"));
		assertClose(Math.pow(10, 15.032) * a / g2, n.getValue("Fe+2.con"));
		assertClose(Math.pow(10, 8.532) * a / g1, n.getValue("FeOH+.con"));
		assertEquals(0, n.getValue("Ferrihydrite.min"), 0);
		assertTrue(n.getValue("Ferrihydrite.logact") < 0);

		// At pH 8, log a(Fe+3) = 3.191 - 24 = -20.809. Fe+2 then adds 13.032 and subtracts the pe
		// of -2, which gives the term + 2.
		n = solve(c, new Node(c.nodeType), 8, -2);
		assertClose(Math.pow(10, 13.032 - 20.809 + 2) / g2, n.getValue("Fe+2.con"));
		assertClose(Math.pow(10, -9.5 + 13.032 - 20.809 + 2 + 8) / g1, n.getValue("FeOH+.con"));

		n = solve(c, new Node(c.nodeType), 8, 15);
		// Fe(OH)3 is neutral, so it has no activity coefficient.
		assertClose(Math.pow(10, -12.56 - 20.809 + 24), n.getValue("Fe(OH)3.con"));
		assertClose(Math.pow(10, -21.6 - 20.809 + 32) / g1, n.getValue("Fe(OH)4-.con"));
		assertClose(Math.pow(10, -14 + 8) / g1, n.getValue("OH-.con"));
		assertEquals(0.1, n.getValue("I"), 0);
	}

	/**
	 * CL is a placeholder that the salt helper replaces with the Cl- value. The input declares Na+
	 * with a total of 0.01, an NaCl ion pair inside the class extra, and a stage that computes
	 * ratio from the variable x = 2.
	 */
	static final String SALT = "@Var: pH 7 **\n@GlobalVar: I 0.1\n@Var: x 2\n"
			+ "@species(H2O, 0)\n@primary_entity(H2O, 1)\n@species(H+, 1)\n@Calc:(1, \"H+.logact = -pH\")\n"
			+ "@primary_entity(H+, pH, 1.0E-7)\n@species(Na+, 1)\n@primary_entity(Na+, 1.0E-3, tot, 0.01)\n"
			+ "@species(Cl-, -1)\n@primary_entity(Cl-, CL)\n@species(OH-, -1)\n@reaction(OH-, 1.0E-14, 1, H2O, -1, H+)\n"
			+ "@class: extra(){\n@species(NaCl, 0)\n@logKreaction(NaCl, -0.5, 1, Na+, 1, Cl-) // a pair\n}\n@extra()\n"
			+ "@Stage:(1, \"ratio = x * ( Na+.con / Cl-.con ) ^ 1\")\n";

	static Node salt(final String cl, final String lines) throws Exception {
		File dir = Files.createTempDirectory("salt").toFile();
		try (Writer w = FileBasket.getFileWriter(new FileBasket(dir.getPath()), "salt.inp")) {
			w.write(SALT.replace("CL", cl) + lines);
		}
		Calculator c = new Calculator(new FileID(new FileBasket(dir.getPath()), "salt.inp"));
		Node n = new Node(c.nodeType);
		assertTrue(c.calculate(n, new StopFlag()));
		return n;
	}

	/**
	 * NaCl is neutral, so it does not appear in the charge sum.
	 */
	static double charge(final Node n) {
		return n.getValue("Na+.con") + n.getValue("H+.con") - n.getValue("Cl-.con") - n.getValue("OH-.con");
	}

	@Test
	public void chargeBalanceCalculatedIonicStrengthClassesAndStages() throws Exception {
		Node n = salt("0.001", "@balance_charge(Cl-)\n@davies()\n");
		assertEquals(0, charge(n), 1e-14);
		// Every ion here has charge ±1, so I = 0.5 * Σ z²c reduces to half the sum of the
		// concentrations.
		assertClose(0.5 * (n.getValue("Na+.con") + n.getValue("H+.con") + n.getValue("Cl-.con") + n.getValue("OH-.con")),
				n.getValue("I"));
		assertClose(0.01, n.getValue("Na+.tot"));
		assertTrue(n.getValue("NaCl.con") > 0);
		// With x = 2 and an exponent of 1, the stage gives ratio = 2 * Na+.con / Cl-.con.
		assertClose(2 * n.getValue("Na+.con") / n.getValue("Cl-.con"), n.getValue("ratio"));
	}

	@Test
	public void aFixedIonicStrengthIsUsed() throws Exception {
		Node n = salt("0.001", "@davies(0.05)\n");
		assertEquals(0.05, n.getValue("I"), 0);
		assertClose(Math.pow(10, -3) / gamma(1, 0.05), n.getValue("Cl-.con"));
		n = salt("0.001", "");
		assertClose(0.001, n.getValue("Cl-.con"));
	}

	@Test
	public void theSecondChargeEntityIsFreedWhenNegativeChargeIsMissing() throws Exception {
		// With only 0.001 Cl-, the test expects pH to stay at 7 while the charge still balances.
		// With 0.1 Cl-, the Cl- activity is kept and pH falls below 1.5 instead. The looser
		// tolerance follows from the larger concentrations.
		Node n = salt("0.001", "@balance_charge(pH, Cl-)\n@davies(0.01)\n");
		assertEquals(7, n.getValue("pH"), 0);
		assertEquals(0, charge(n), 1e-14);
		n = salt("0.1", "@balance_charge(pH, Cl-)\n@davies(0.01)\n");
		assertEquals(-1, n.getValue("Cl-.logact"), 1e-12);
		assertTrue(n.getValue("pH") < 1.5);
		assertEquals(0, charge(n), 1e-11);
	}

	@Test
	public void aCancelledFlagStopsTheCalculation() throws Exception {
		Calculator c = example();
		StopFlag parent = new StopFlag(), flag = new StopFlag();
		// The child is added before the parent stops, so the child must see the stop, and
		// calculate is expected to return false.
		parent.addChild(flag);
		parent.pleaseStop("test");
		assertFalse(c.calculate(new Node(c.nodeType), flag));
	}

	static ArrayList<Node> series(final Calculator c) {
		ArrayList<Node> nodes = new ArrayList<>();
		// Builds 21 nodes, with pH running from 3 to 3 + 20 * 0.35 = 10 and pe running from 12
		// down to -8.
		for (int i = 0; i < 21; i++) {
			Node n = new Node(c.nodeType);
			n.setValue(c.nodeType.getIndex("pH"), 3 + i * 0.35);
			n.setValue(c.nodeType.getIndex("pe"), 12 - i);
			nodes.add(n);
		}
		return nodes;
	}

	@Test
	public void oneAndTwoThreadsGiveTheSameNodesAndStopEndsTheThreads() throws Exception {
		Calculator c = example();
		ArrayList<Node> one = series(c), two = series(c);
		new CalculationThreadManager(1, c, new StopFlag()).processNodes(one);
		CalculationThreadManager manager = new CalculationThreadManager(2, c, new StopFlag());
		manager.processNodes(two);
		// Each round compares every variable of the two runs and then processes the two-thread
		// nodes again, so a run that starts from earlier results must still agree. The tolerance
		// is relative with an absolute floor of 1e-12.
		for (int round = 0; round < 2; round++) {
			for (int i = 0; i < one.size(); i++) {
				for (int v = 0; v < c.nodeType.size(); v++) {
					assertEquals(c.nodeType.getNames().get(v), one.get(i).getValue(v), two.get(i).getValue(v),
							Math.abs(one.get(i).getValue(v)) * 1e-7 + 1e-12);
				}
			}
			manager.processNodes(two);
		}
		// The worker threads outlive processNodes, so they can only be counted as ended after
		// stop. The loop polls for up to ten seconds.
		assertTrue(workers() > 0);
		manager.stop();
		long end = System.currentTimeMillis() + 10000;
		while (workers() > 0 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals(0, workers());
	}

	@Test
	public void aLaterSingleThreadRunFromTheFirstNodeCalculatesEveryNode() throws Exception {
		Calculator c = example();
		ArrayList<Node> nodes = series(c);
		CalculationThreadManager manager = new CalculationThreadManager(1, c, new StopFlag());
		manager.useFirstNodeAsStartEstimation = true;
		manager.processNodes(nodes);
		for (Node n : nodes) {
			n.setValue(c.nodeType.getIndex("pe"), -2);
		}
		manager.processNodes(nodes);
		// Node 20 has pH 3 + 20 * 0.35 = 10, so after the second pass it must match a fresh solve
		// at pH 10 and pe -2.
		double expected = solve(c, new Node(c.nodeType), 10, -2).getValue("Fe+2.con");
		assertEquals(expected, nodes.get(20).getValue("Fe+2.con"), expected * 1e-7);
	}

	/** The number of threads that run a CalculationThread. */
	static long workers() {
		// Counts the live threads whose stack has any frame of CalculationThread.
		return Thread.getAllStackTraces().values().stream().filter(trace -> java.util.Arrays.stream(trace)
				.anyMatch(frame -> frame.getClassName().equals(CalculationThread.class.getName()))).count();
	}
}
