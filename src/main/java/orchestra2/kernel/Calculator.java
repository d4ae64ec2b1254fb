/*
 * Solves the chemical equilibrium of one node. It reads a chemistry file as the editor writes it
 * (through the expanding reader): the variables (@Var:, @GlobalVar:), the entities and their
 * reactions, the primary entities and how each is set, @balance_charge, @davies and the
 * @Calc:/@Stage: expressions, with parameterless classes read where they are invoked. Other
 * keywords (adsorption and NICA models, outputs, databases) do not change the calculation.
 *
 * The variables of a node are the file's variables; X.logact of every entity, X.con of every entity
 * that is no mineral and M.min of every mineral; C.P for every primary entity C and every phase P
 * with entities made of C (the sum of coefficient times amount), and C.tot over every phase but
 * gas. Newton-Raphson solves the balances of the primary entities that have one, the charge
 * balance, a calculated ionic strength and the saturation of the minerals present; a mineral whose
 * saturation index rises above zero precipitates, one whose amount drops below zero dissolves.
 */
package orchestra2.kernel;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import orchestra2.exception.ExitException;
import orchestra2.exception.ParserException;
import orchestra2.exception.ReadException;

public class Calculator {

	/**
	 * The A constant of the Davies equation, used in residuals as log gamma = -A z² (√I/(1+√I) −
	 * 0.3 I).
	 */
	static final double DAVIES_A = 0.51;
	static final double LN10 = Math.log(10);
	/**
	 * Relative tolerance: a residual counts as solved when its size is at most this times the
	 * scale that residuals gives for it.
	 */
	static final double TOLERANCE = 1e-10;
	/**
	 * The largest change of a log-scale unknown in one Newton step when a balance gives no
	 * positive step, and always for the charge unknown.
	 */
	static final double DEFAULT_STEP = 2;
	static final int MAX_ITERATIONS = 100;
	/**
	 * The kind of a Species: MINERAL comes from the entity's third field, the other three from its
	 * phase ("diss", "gas" or any other).
	 */
	static final int DISSOLVED = 0, GAS = 1, MINERAL = 2, OTHER = 3;

	/**
	 * An entity of the calculation with its reaction in primary entities (none for a primary one).
	 */
	static final class Species {
		/**
		 * Key of the species in the file's entity and reaction maps.
		 */
		String name;
		String phase;
		int kind;
		double charge;
		/**
		 * Index in the node values of X.logact; for a mineral this holds its log saturation index
		 * once residuals has run.
		 */
		int logact;
		/**
		 * Index of X.con, or of M.min for a mineral, in the node values.
		 */
		int amount;
		/**
		 * The log K of the reaction expanded down to primary entities; zero for a primary entity.
		 */
		double logK;
		/**
		 * Indices of the logact values of the primary entities in the expanded reaction, paired by
		 * position with coefficients; both stay empty for a primary entity.
		 */
		int[] terms = new int[0];
		double[] coefficients = new double[0];
	}

	/**
	 * target = the sum of coefficient times amount of the species.
	 */
	static final class Sum {
		/**
		 * Node value index that residuals writes the sum into.
		 */
		int target;
		int[] species;
		double[] coefficients;
	}

	/**
	 * One mass balance: the unknown that is varied so that the sum at index sum equals total, with
	 * maxStep bounding the change of that unknown per Newton step.
	 */
	static final class Balance {
		int unknown;
		int sum;
		double total;
		double maxStep;
	}

	/**
	 * A compiled expression that reads node values by index.
	 */
	interface Term {
		double eval(double[] v);
	}

	static final class Assignment {
		int target;
		Term term;
	}

	/** A sum as read: the primary entity, the sum's variable and the entities it adds. */
	record SumLine(String primary, String target, List<String> members) {
	}

	/** One term of a reaction as read. */
	record ReactionTerm(double coefficient, String entity) {
	}

	/** A reaction as read, with its constant as log K. */
	record ReactionLine(double logK, List<ReactionTerm> terms) {
	}

	public final NodeType nodeType;
	final Species[] species;
	final Sum[] sums;
	final Balance[] balances;
	/**
	 * Evaluated in file order, so an expression can use a variable that an earlier one set.
	 */
	final Assignment[] expressions;
	final int[] chargeCandidates;
	final int[] minerals;
	final int ionicStrength;
	final boolean activityCorrection;
	final boolean ionicStrengthCalculated;
	final int[] allUnknowns;

	// The working state of one thread.
	private int chargeUnknown = -1;
	/**
	 * Species indices of the minerals whose saturation is an equation in the current Newton
	 * system.
	 */
	private final ArrayList<Integer> activeMinerals = new ArrayList<>();
	/**
	 * Per sum, the sum of the absolute values of its terms, written by residuals and used as the
	 * tolerance scale of a balance.
	 */
	private final double[] sumAbs;

	public Calculator(final FileID file) throws IOException, ReadException {
		Content content = new Content();
		// The expanding reader lets Content.read see the file's text with its inclusions as one
		// stream.
		try (OrchestraReader reader = OrchestraReader.getExpandingFileReader(file)) {
			content.read(reader);
		}

		// Every entity that is primary or has a reaction, with its reaction in primary entities.
		LinkedHashMap<String, Species> system = new LinkedHashMap<>();
		// File variables come first, so they keep their indices and values; putIfAbsent below
		// never overwrites a value that the file gave.
		LinkedHashMap<String, Double> variables = new LinkedHashMap<>(content.variables);
		for (String name : content.primaries.keySet()) {
			if (!content.entities.containsKey(name)) {
				throw new ReadException("The primary entity " + name + " is not defined.");
			}
		}
		// Memo of each entity's reaction in primary entities, filled by expand; logKs holds the
		// matching log K.
		HashMap<String, TreeMap<String, Double>> expanded = new HashMap<>();
		HashMap<String, Double> logKs = new HashMap<>();
		for (String name : content.entities.keySet()) {
			// An entity that is neither primary nor formed by a reaction takes no part in the
			// calculation.
			if (!content.primaries.containsKey(name) && !content.reactions.containsKey(name)) {
				continue;
			}
			// Called for its side effect of filling expanded and logKs, which the next lines and
			// the sums read.
			expand(name, content, expanded, logKs, new ArrayList<>());
			String[] definition = content.entities.get(name);
			Species s = new Species();
			s.name = name;
			s.phase = definition[0];
			s.charge = parse(definition[1], "the charge of " + name);
			s.kind = definition[2].equals("mineral") ? MINERAL
					: s.phase.equals("diss") ? DISSOLVED : s.phase.equals("gas") ? GAS : OTHER;
			s.logK = logKs.get(name);
			system.put(name, s);
			variables.putIfAbsent(name + ".logact", 0.0);
			variables.putIfAbsent(name + (s.kind == MINERAL ? ".min" : ".con"), 0.0);
		}

		// The sums of every primary entity over the phases that hold entities made of it.
		ArrayList<SumLine> sumLines = new ArrayList<>();
		for (String primary : content.primaries.keySet()) {
			TreeMap<String, ArrayList<String>> perPhase = new TreeMap<>();
			for (Species s : system.values()) {
				// A primary entity expands to itself with coefficient 1, so it counts in its own
				// sums.
				if (coefficient(expanded, s.name, primary) != 0) {
					perPhase.computeIfAbsent(s.phase, p -> new ArrayList<>()).add(s.name);
				}
			}
			ArrayList<String> total = new ArrayList<>();
			// The TreeMap gives the phases in alphabetical order. Example: Ca+2 in "diss" and
			// calcite in "min" give Ca.diss, Ca.min and Ca.tot over both; a gas entity adds Ca.gas
			// but stays out of Ca.tot.
			for (String phase : perPhase.keySet()) {
				sumLines.add(new SumLine(primary, primary + "." + phase, perPhase.get(phase)));
				if (!phase.equals("gas")) {
					total.addAll(perPhase.get(phase));
				}
			}
			sumLines.add(new SumLine(primary, primary + ".tot", total));
		}
		for (SumLine sum : sumLines) {
			variables.putIfAbsent(sum.target(), 0.0);
		}

		activityCorrection = content.davies != null;
		ionicStrengthCalculated = activityCorrection && content.davies.isEmpty();
		if (activityCorrection && !ionicStrengthCalculated) {
			variables.put("I", parse(content.davies, "ionic strength"));
		} else if (activityCorrection) {
			variables.putIfAbsent("I", 0.1);
		}
		for (String[] expression : content.expressions) {
			// Every expression target becomes a node variable so that the Parser and the
			// Assignment can find it by index.
			variables.putIfAbsent(expression[0], 0.0);
		}

		// Start values that the primary entities set.
		for (String name : content.primaries.keySet()) {
			ParameterList pl = content.primaries.get(name);
			// A list of 2, 4 or 7 items carries an activity (item 1, or item 2 for 7 items) whose
			// log10 becomes the start value of C.logact; a value of zero or below gives a
			// non-finite logarithm.
			if (pl.size() == 2 || pl.size() == 4 || pl.size() == 7) {
				variables.put(name + ".logact", Math.log10(parse(pl.get(pl.size() == 7 ? 2 : 1), name)));
			}
			// With 3 or 7 items, item 1 names a variable that must already exist among the file's
			// or the generated variables.
			if ((pl.size() == 3 || pl.size() == 7) && !variables.containsKey(pl.get(1))) {
				throw new ReadException("The variable " + pl.get(1) + " of primary entity " + name + " is not defined.");
			}
		}

		// The start values of a node are the values collected above, in the same order as the
		// names.
		nodeType = new NodeType(new ArrayList<>(variables.keySet()), new ArrayList<>(variables.values()));
		ionicStrength = nodeType.getIndex("I");

		species = system.values().toArray(new Species[0]);
		ArrayList<Integer> mineralList = new ArrayList<>();
		HashMap<String, Integer> speciesIndex = new HashMap<>();
		for (int i = 0; i < species.length; i++) {
			Species s = species[i];
			speciesIndex.put(s.name, i);
			s.logact = nodeType.getIndex(s.name + ".logact");
			s.amount = nodeType.getIndex(s.name + (s.kind == MINERAL ? ".min" : ".con"));
			if (s.kind == MINERAL) {
				mineralList.add(i);
			}
			if (!content.primaries.containsKey(s.name)) {
				// The reaction expanded in primary entities, so each term points straight at a
				// primary entity's logact.
				TreeMap<String, Double> reaction = expanded.get(s.name);
				s.terms = new int[reaction.size()];
				s.coefficients = new double[reaction.size()];
				int k = 0;
				for (String component : reaction.keySet()) {
					s.terms[k] = nodeType.getIndex(component + ".logact");
					s.coefficients[k++] = reaction.get(component);
				}
			}
		}
		minerals = mineralList.stream().mapToInt(Integer::intValue).toArray();

		sums = new Sum[sumLines.size()];
		HashMap<String, Integer> sumIndex = new HashMap<>();
		for (int i = 0; i < sums.length; i++) {
			SumLine sum = sumLines.get(i);
			int n = sum.members().size();
			sums[i] = new Sum();
			sums[i].target = nodeType.getIndex(sum.target());
			sums[i].species = new int[n];
			sums[i].coefficients = new double[n];
			for (int k = 0; k < n; k++) {
				// Every member is in speciesIndex, since sums are built only from species of the
				// system.
				sums[i].species[k] = speciesIndex.get(sum.members().get(k));
				sums[i].coefficients[k] = coefficient(expanded, sum.members().get(k), sum.primary());
			}
			sumIndex.put(sum.target(), i);
		}
		// Each Calculator, including each clone, has its own scratch array, so threads do not
		// share it.
		sumAbs = new double[sums.length];

		// The balances: (C, value, phase, total) and (C, pname, value, type, step, phase, total).
		ArrayList<Balance> balanceList = new ArrayList<>();
		ArrayList<Integer> unknownList = new ArrayList<>();
		for (String name : content.primaries.keySet()) {
			ParameterList pl = content.primaries.get(name);
			// Only lists of 4 or 7 items have a mass balance; lists of 2 or 3 items fix a value
			// instead.
			if (pl.size() != 4 && pl.size() != 7) {
				continue;
			}
			Balance b = new Balance();
			// With 4 items the primary entity's own log activity is varied; with 7 items the
			// variable named in item 1.
			b.unknown = nodeType.getIndex(pl.size() == 4 ? name + ".logact" : pl.get(1));
			// The phase and the total are always the last two items; example: (Ca, 1e-3, diss,
			// 2e-3) balances Ca.diss to 2e-3 by varying Ca.logact.
			String phase = pl.get(pl.size() - 2);
			Integer sum = sumIndex.get(name + "." + phase);
			if (sum == null) {
				throw new ReadException("The primary entity " + name + " has no entities in phase " + phase + ".");
			}
			b.sum = sum;
			b.total = parse(pl.get(pl.size() - 1), name);
			// Item 4 of a 7-item list; zero, negative or absent means DEFAULT_STEP.
			double step = pl.size() == 7 ? parse(pl.get(4), name) : 0;
			b.maxStep = step > 0 ? step : DEFAULT_STEP;
			balanceList.add(b);
			unknownList.add(b.unknown);
		}
		balances = balanceList.toArray(new Balance[0]);

		// The entities that balance the charge: their activity becomes an unknown.
		chargeCandidates = new int[content.balanceCharge == null ? 0 : content.balanceCharge.size()];
		for (int i = 0; i < chargeCandidates.length; i++) {
			String name = content.balanceCharge.get(i);
			// A name that is the variable of a 3-item primary entity is mapped to that primary
			// entity.
			for (String primary : content.primaries.keySet()) {
				ParameterList pl = content.primaries.get(primary);
				if (pl.size() == 3 && pl.get(1).equals(name)) {
					name = primary;
				}
			}
			ParameterList pl = content.primaries.get(name);
			if (pl == null || (pl.size() != 2 && pl.size() != 3)) {
				throw new ReadException("The charge is balanced by " + name + ", which needs a fixed activity.");
			}
			// A fixed value becomes the unknown: the log activity for 2 items, the named variable
			// for 3.
			chargeCandidates[i] = nodeType.getIndex(pl.size() == 2 ? name + ".logact" : pl.get(1));
			unknownList.add(chargeCandidates[i]);
		}
		if (ionicStrengthCalculated) {
			unknownList.add(ionicStrength);
		}
		// Every mineral amount is in allUnknowns, even the ones not active at a given time.
		for (int m : minerals) {
			unknownList.add(species[m].amount);
		}
		allUnknowns = unknownList.stream().mapToInt(Integer::intValue).toArray();

		expressions = new Assignment[content.expressions.size()];
		for (int i = 0; i < expressions.length; i++) {
			expressions[i] = new Assignment();
			expressions[i].target = nodeType.getIndex(content.expressions.get(i)[0]);
			// Parsing needs the final NodeType, so expressions are compiled only after all
			// variables exist.
			expressions[i].term = new Parser(content.expressions.get(i)[1], nodeType).parse();
		}
	}

	/**
	 * A calculator that shares this one's chemistry and has working state of its own.
	 */
	private Calculator(final Calculator c) {
		// The chemistry arrays are only read during a calculation, so the copy shares them.
		nodeType = c.nodeType;
		species = c.species;
		sums = c.sums;
		balances = c.balances;
		expressions = c.expressions;
		chargeCandidates = c.chargeCandidates;
		minerals = c.minerals;
		ionicStrength = c.ionicStrength;
		activityCorrection = c.activityCorrection;
		ionicStrengthCalculated = c.ionicStrengthCalculated;
		allUnknowns = c.allUnknowns;
		// Working state is per copy: sumAbs here, activeMinerals and chargeUnknown by their
		// initialisers.
		sumAbs = new double[sums.length];
	}

	/**
	 * Gives each calculation thread a Calculator whose working state does not collide with the
	 * others.
	 */
	@Override
	public Calculator clone() {
		return new Calculator(this);
	}

	/**
	 * Copies only the unknowns, for instance so that a neighbouring node's solution serves as the
	 * start of the next solve.
	 */
	public void copyUnknowns(final Node from, final Node to) {
		for (int u : allUnknowns) {
			to.values[u] = from.values[u];
		}
	}

	/**
	 * Solves the node from its own values and, failing that, once more from the start values of
	 * the unknowns. False when it does not converge or the flag is cancelled.
	 */
	public boolean calculate(final Node node, final StopFlag stopFlag)
			throws ReadException, ParserException, ExitException {
		double[] v = node.values;
		// The second attempt starts over from the NodeType's start values, which helps when the
		// node's own values led Newton astray.
		for (int attempt = 0; attempt < 2; attempt++) {
			if (stopFlag.cancelled) {
				return false;
			}
			if (attempt == 1) {
				for (int u : allUnknowns) {
					v[u] = nodeType.startValues[u];
				}
			}
			// Once solved, the expressions run again, so that those reading amounts or sums see
			// values from the converged unknowns and not from the last Jacobian column.
			if (solveCharge(v, stopFlag)) {
				for (Assignment a : expressions) {
					v[a.target] = a.term.eval(v);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * With two entities for the charge balance, the first is freed when positive charge is missing
	 * after a solution without it, the second when negative charge is.
	 */
	private boolean solveCharge(final double[] v, final StopFlag stopFlag) {
		// With one candidate it is always freed; with none the charge is not balanced.
		chargeUnknown = chargeCandidates.length == 0 ? -1 : chargeCandidates[0];
		if (chargeCandidates.length > 1) {
			chargeUnknown = -1;
			// A solve without charge balance shows which sign of charge is short; its outcome is
			// not used otherwise.
			solveMinerals(v, stopFlag);
			// A negative dissolved charge means positive charge is missing, so the first candidate
			// is freed.
			chargeUnknown = dissolvedCharge(v, false) < 0 ? chargeCandidates[0] : chargeCandidates[1];
		}
		return solveMinerals(v, stopFlag);
	}

	private boolean solveMinerals(final double[] v, final StopFlag stopFlag) {
		// A mineral with a positive amount starts active; the others start with amount zero.
		activeMinerals.clear();
		for (int m : minerals) {
			if (v[species[m].amount] > 0) {
				activeMinerals.add(m);
			} else {
				v[species[m].amount] = 0;
			}
		}
		// Each pass either drops one mineral, adds one, or ends; the bound stops endless
		// switching. Example: 2 minerals allow 9 passes.
		for (int loop = 0; loop < 3 * minerals.length + 3; loop++) {
			if (!newton(v, stopFlag)) {
				return false;
			}
			int worst = -1;
			for (int m : activeMinerals) {
				// Only the most negative amount is dropped per pass, then Newton solves again,
				// since the other amounts change once it is gone.
				if (v[species[m].amount] < 0 && (worst < 0 || v[species[m].amount] < v[species[worst].amount])) {
					worst = m;
				}
			}
			if (worst >= 0) {
				activeMinerals.remove(Integer.valueOf(worst));
				v[species[worst].amount] = 0;
				continue;
			}
			int best = -1;
			for (int m : minerals) {
				// The inactive mineral with the highest log saturation index above 1e-9
				// precipitates next.
				if (!activeMinerals.contains(m) && v[species[m].logact] > 1e-9
						&& (best < 0 || v[species[m].logact] > v[species[best].logact])) {
					best = m;
				}
			}
			if (best < 0) {
				return true;
			}
			activeMinerals.add(best);
		}
		return false;
	}

	private boolean newton(final double[] v, final StopFlag stopFlag) {
		// The unknowns are laid out in the same order as residuals writes its equations: balances,
		// charge, I, active minerals; the Jacobian needs the two orders to match.
		int n = balances.length + (chargeUnknown >= 0 ? 1 : 0) + (ionicStrengthCalculated ? 1 : 0)
				+ activeMinerals.size();
		int[] unknowns = new int[n];
		boolean[] logScale = new boolean[n];
		double[] maxSteps = new double[n];
		int k = 0;
		for (Balance b : balances) {
			unknowns[k] = b.unknown;
			logScale[k] = true;
			maxSteps[k++] = b.maxStep;
		}
		if (chargeUnknown >= 0) {
			unknowns[k] = chargeUnknown;
			logScale[k] = true;
			maxSteps[k++] = DEFAULT_STEP;
		}
		if (ionicStrengthCalculated) {
			unknowns[k++] = ionicStrength;
		}
		for (int m : activeMinerals) {
			unknowns[k++] = species[m].amount;
		}
		// r2 and scale2 take the residuals of the perturbed point; dx the Newton step.
		double[] r = new double[n], scale = new double[n], r2 = new double[n], scale2 = new double[n], dx = new double[n];
		double[][] jacobian = new double[n][n];
		for (int iteration = 0; iteration < MAX_ITERATIONS; iteration++) {
			if (stopFlag.cancelled) {
				return false;
			}
			residuals(v, r, scale);
			boolean converged = true;
			for (int i = 0; i < n; i++) {
				if (!Double.isFinite(r[i])) {
					return false;
				}
				// The 1e-30 lets a residual of zero with a scale of zero count as converged.
				converged &= Math.abs(r[i]) <= TOLERANCE * scale[i] + 1e-30;
			}
			if (converged) {
				return true;
			}
			// Forward differences: each column perturbs one unknown, evaluates all residuals, and
			// restores the unknown. The derived values that residuals writes into v are recomputed
			// at the top of the next iteration.
			for (int j = 0; j < n; j++) {
				double x = v[unknowns[j]];
				double h = logScale[j] ? 1e-7 : Math.max(Math.abs(x) * 1e-7, 1e-13);
				v[unknowns[j]] = x + h;
				residuals(v, r2, scale2);
				for (int i = 0; i < n; i++) {
					jacobian[i][j] = (r2[i] - r[i]) / h;
				}
				v[unknowns[j]] = x;
			}
			if (!solveLinear(jacobian, r, dx)) {
				return false;
			}
			double factor = 1;
			for (int j = 0; j < n; j++) {
				// The whole step is scaled by one factor, so its direction is kept. Example: dx =
				// 5 with maxStep 2 gives factor 0.4 for every unknown.
				if (logScale[j] && Math.abs(dx[j]) * factor > maxSteps[j]) {
					factor = maxSteps[j] / Math.abs(dx[j]);
				}
			}
			for (int j = 0; j < n; j++) {
				double old = v[unknowns[j]];
				v[unknowns[j]] = old + factor * dx[j];
				if (unknowns[j] == ionicStrength && v[ionicStrength] < 0) {
					v[ionicStrength] = old / 10;
				}
			}
		}
		return false;
	}

	/**
	 * Solves a dx = -r by Gaussian elimination with partial pivoting; a is overwritten.
	 */
	private static boolean solveLinear(final double[][] a, final double[] r, final double[] dx) {
		// Row swaps exchange the row references of a and the entries of b together, so b stays in
		// step with its row.
		int n = r.length;
		double[] b = new double[n];
		for (int i = 0; i < n; i++) {
			b[i] = -r[i];
		}
		for (int c = 0; c < n; c++) {
			int p = c;
			for (int i = c + 1; i < n; i++) {
				if (Math.abs(a[i][c]) > Math.abs(a[p][c])) {
					p = i;
				}
			}
			// A zero or non-finite pivot means the Jacobian is singular or broken, and the Newton
			// step fails.
			if (a[p][c] == 0 || !Double.isFinite(a[p][c])) {
				return false;
			}
			double[] row = a[p];
			a[p] = a[c];
			a[c] = row;
			double t = b[p];
			b[p] = b[c];
			b[c] = t;
			for (int i = c + 1; i < n; i++) {
				double f = a[i][c] / a[c][c];
				for (int j = c; j < n; j++) {
					a[i][j] -= f * a[c][j];
				}
				b[i] -= f * b[c];
			}
		}
		// Back substitution on the upper triangle left by the elimination.
		for (int i = n - 1; i >= 0; i--) {
			double s = b[i];
			for (int j = i + 1; j < n; j++) {
				s -= a[i][j] * dx[j];
			}
			dx[i] = s / a[i][i];
		}
		return true;
	}

	/**
	 * Evaluates the expressions, activities, amounts and sums, then the residual of each equation
	 * with the scale that its tolerance is taken of.
	 */
	private void residuals(final double[] v, final double[] r, final double[] scale) {
		// Expressions run first, so that variables they compute from the unknowns are current
		// before the activities read them.
		for (Assignment a : expressions) {
			v[a.target] = a.term.eval(v);
		}
		double logGamma = 0;
		if (activityCorrection) {
			double i = Math.max(v[ionicStrength], 0), s = Math.sqrt(i);
			// Example: I = 0.1 gives √I = 0.316, 0.316/1.316 − 0.03 = 0.210, and log gamma =
			// −0.107.
			logGamma = -DAVIES_A * (s / (1 + s) - 0.3 * i);
		}
		for (Species s : species) {
			double la = s.logK;
			// A primary entity's log activity is itself a value in v; a formed entity's is log K
			// plus its coefficients times the primary log activities.
			if (s.terms.length == 0) {
				la = v[s.logact];
			} else {
				for (int k = 0; k < s.terms.length; k++) {
					la += s.coefficients[k] * v[s.terms[k]];
				}
				v[s.logact] = la;
			}
			// Mineral amounts are unknowns, not derived from activities; only the log saturation
			// index is kept for them.
			if (s.kind == MINERAL) {
				continue;
			}
			if (s.kind == DISSOLVED) {
				// Concentration is activity over gamma, so log con = la − z² log gamma; with log
				// gamma −0.107 a charge of 2 raises log con by 0.43.
				la -= logGamma * s.charge * s.charge;
			}
			// 10 to the power la, computed through the natural exponential.
			v[s.amount] = Math.exp(la * LN10);
		}
		for (int i = 0; i < sums.length; i++) {
			Sum sum = sums[i];
			double total = 0, abs = 0;
			for (int k = 0; k < sum.species.length; k++) {
				double term = sum.coefficients[k] * v[species[sum.species[k]].amount];
				total += term;
				abs += Math.abs(term);
			}
			v[sum.target] = total;
			sumAbs[i] = abs;
		}
		int n = 0;
		for (Balance b : balances) {
			r[n] = v[sums[b.sum].target] - b.total;
			// The scale is the size of the terms plus the total, so a balance among large
			// cancelling terms gets a matching tolerance.
			scale[n++] = sumAbs[b.sum] + Math.abs(b.total);
		}
		if (chargeUnknown >= 0) {
			r[n] = dissolvedCharge(v, false);
			scale[n++] = dissolvedCharge(v, true);
		}
		if (ionicStrengthCalculated) {
			double i = 0;
			for (Species s : species) {
				if (s.kind == DISSOLVED) {
					// I = ½ Σ z² c; example: 0.01 of Na+ and 0.01 of Cl- give 0.01.
					i += 0.5 * s.charge * s.charge * v[s.amount];
				}
			}
			r[n] = v[ionicStrength] - i;
			scale[n++] = Math.abs(v[ionicStrength]) + i;
		}
		for (int m : activeMinerals) {
			// An active mineral is at saturation when its log saturation index is zero.
			r[n] = v[species[m].logact];
			scale[n++] = 1;
		}
	}

	/**
	 * The sum of charge times concentration over the dissolved entities, or of its absolute values.
	 */
	private double dissolvedCharge(final double[] v, final boolean absolute) {
		double charge = 0;
		for (Species s : species) {
			if (s.kind == DISSOLVED) {
				double c = s.charge * v[s.amount];
				charge += absolute ? Math.abs(c) : c;
			}
		}
		return charge;
	}

	/**
	 * The reaction of an entity in primary entities (the primary itself for a primary), with its
	 * log K in logKs.
	 */
	private static TreeMap<String, Double> expand(final String name, final Content content,
			final HashMap<String, TreeMap<String, Double>> expanded, final HashMap<String, Double> logKs,
			final ArrayList<String> path) throws ReadException {
		// Returns the memoised reaction, so an entity used by several reactions is expanded once.
		TreeMap<String, Double> reaction = expanded.get(name);
		if (reaction != null) {
			return reaction;
		}
		reaction = new TreeMap<>();
		double logK = 0;
		if (content.primaries.containsKey(name)) {
			reaction.put(name, 1.0);
		} else {
			ReactionLine r = content.reactions.get(name);
			// The path holds the entities being expanded, so a reaction that leads back to itself
			// is rejected instead of recursing without end.
			if (r == null || path.contains(name) || !content.entities.containsKey(name)) {
				throw new ReadException("The entity " + name + " in the reaction of " + path
						+ " is not defined, or neither primary nor formed by a reaction.");
			}
			path.add(name);
			logK = r.logK();
			for (ReactionTerm term : r.terms()) {
				TreeMap<String, Double> sub = expand(term.entity(), content, expanded, logKs, path);
				// The log K of an entity is its own log K plus each coefficient times the log K of
				// its term. Example: A = 2 B + C with log K 1, B of log K 3 and C primary give 7.
				logK += term.coefficient() * logKs.get(term.entity());
				for (String p : sub.keySet()) {
					reaction.merge(p, term.coefficient() * sub.get(p), Double::sum);
				}
			}
			path.remove(name);
			// Drops primary entities whose coefficients cancel out, so they neither appear in
			// terms nor make the entity count in their sums.
			reaction.values().removeIf(c -> Math.abs(c) < 1e-12);
		}
		expanded.put(name, reaction);
		logKs.put(name, logK);
		return reaction;
	}

	/**
	 * 1 for the primary itself, else its coefficient in the entity's reaction.
	 */
	private static double coefficient(final HashMap<String, TreeMap<String, Double>> expanded, final String entity,
			final String primary) {
		// The entity must have been expanded already; every species of the system was, in the
		// constructor.
		Double c = expanded.get(entity).get(primary);
		return c == null ? 0 : c;
	}

	private static double parse(final String number, final String what) throws ReadException {
		try {
			return Double.parseDouble(number);
		} catch (NumberFormatException e) {
			throw new ReadException("A number was expected for " + what + " instead of: " + number);
		}
	}

	/**
	 * What the chemistry file says, as read.
	 */
	private static final class Content {
		final LinkedHashMap<String, Double> variables = new LinkedHashMap<>();
		final ArrayList<String[]> expressions = new ArrayList<>();
		final LinkedHashMap<String, String[]> entities = new LinkedHashMap<>();
		final HashMap<String, ReactionLine> reactions = new HashMap<>();
		final LinkedHashMap<String, ParameterList> primaries = new LinkedHashMap<>();
		final HashMap<String, String> classes = new HashMap<>();
		ParameterList balanceCharge;
		String davies;

		void read(final OrchestraReader reader) throws IOException, ReadException {
			int c;
			// Text outside a keyword that starts with '@' is skipped character by character.
			while ((c = reader.read()) != -1) {
				if (c != '@') {
					continue;
				}
				// Keywords compare in lower case, so @Var: and @var: are the same.
				String keyword = reader.readWord().toLowerCase();
				ParameterList pl;
				switch (keyword) {
				case "var:":
				case "globalvar:":
					String name = reader.readWord();
					variables.put(name, reader.readDouble());
					reader.readLine();
					break;
				case "calc:":
				case "stage:":
					pl = new ParameterList(reader);
					String expression = pl.get(1);
					// The expression is split at its first '=': the left side is trimmed as the
					// target name, the right side goes to the Parser.
					int is = expression.indexOf('=');
					if (is < 0) {
						throw new ReadException("An expression needs a '=': " + expression);
					}
					expressions.add(new String[] {expression.substring(0, is).trim(), expression.substring(is + 1)});
					break;
				case "species":
					pl = new ParameterList(reader);
					entities.put(pl.get(0), new String[] {"diss", pl.get(1), "species"});
					break;
				case "entity":
					pl = new ParameterList(reader);
					entities.put(pl.get(0), new String[] {pl.get(1), pl.get(2), "entity"});
					break;
				case "mineral":
					pl = new ParameterList(reader);
					// A mineral's phase is always "min" and its charge zero; gas likewise has
					// phase "gas".
					entities.put(pl.get(0), new String[] {"min", "0", "mineral"});
					break;
				case "gas":
					pl = new ParameterList(reader);
					entities.put(pl.get(0), new String[] {"gas", "0", "gas"});
					break;
				case "reaction":
				case "logkreaction":
					pl = new ParameterList(reader);
					double constant = parse(pl.get(1), pl.get(0));
					if (keyword.equals("reaction")) {
						// A "reaction" gives K, which must be positive to take its log10; a
						// "logkreaction" gives log K as it is.
						if (constant <= 0) {
							throw new ReadException("The constant of the reaction of " + pl.get(0) + " must be above zero.");
						}
						constant = Math.log10(constant);
					}
					ArrayList<ReactionTerm> terms = new ArrayList<>();
					// Items from 2 on come in coefficient–entity pairs; an odd last item is
					// ignored.
					for (int i = 2; i + 1 < pl.size(); i += 2) {
						terms.add(new ReactionTerm(parse(pl.get(i), pl.get(0)), pl.get(i + 1)));
					}
					reactions.put(pl.get(0), new ReactionLine(constant, terms));
					break;
				case "primary_entity":
					pl = new ParameterList(reader);
					primaries.put(pl.get(0), pl);
					break;
				case "balance_charge":
					balanceCharge = new ParameterList(reader);
					break;
				case "davies":
					pl = new ParameterList(reader);
					// An empty @davies leaves "", which the constructor reads as a calculated
					// ionic strength.
					davies = pl.size() == 0 ? "" : pl.get(0);
					break;
				case "class:":
					String className = reader.readWord().toLowerCase();
					OObject.readParameterList(reader);
					// A class definition is kept by its lower-case name; its parameter list is
					// read and discarded.
					classes.put(className, OObject.readBodytext(reader));
					break;
				default:
					// A keyword that names a stored class has its body read in place; other
					// unknown keywords are ignored.
					String body = classes.get(keyword);
					if (body != null) {
						OObject.readParameterList(reader);
						read(new OrchestraReader(new StringReader(body)));
					}
				}
			}
		}
	}

	/**
	 * Parses an expression whose operators and brackets stand between spaces: numbers, variables,
	 * + - * / ^, unary minus (also written against a name, as in -pH), brackets, log10() and exp().
	 */
	private static final class Parser {
		final String text;
		final String[] tokens;
		final NodeType variables;
		int position = 0;

		Parser(final String text, final NodeType variables) {
			this.text = text;
			// Tokens are the whitespace-separated pieces, so operators and brackets must be
			// separated by spaces.
			this.tokens = text.trim().split("\\s+");
			this.variables = variables;
		}

		Term parse() throws ReadException {
			Term term = sum();
			if (position < tokens.length) {
				throw error("unexpected " + tokens[position]);
			}
			return term;
		}

		ReadException error(final String what) {
			return new ReadException("In the expression \"" + text + "\": " + what);
		}

		boolean next(final String token) {
			if (position < tokens.length && tokens[position].equals(token)) {
				position++;
				return true;
			}
			return false;
		}

		Term sum() throws ReadException {
			Term term = product();
			while (true) {
				// left is copied to a final local for the lambda; the loop makes + and −
				// left-associative, so a - b - c is (a − b) − c.
				Term left = term;
				if (next("+")) {
					Term right = product();
					term = v -> left.eval(v) + right.eval(v);
				} else if (next("-")) {
					Term right = product();
					term = v -> left.eval(v) - right.eval(v);
				} else {
					return term;
				}
			}
		}

		Term product() throws ReadException {
			Term term = unary();
			while (true) {
				Term left = term;
				if (next("*")) {
					Term right = unary();
					term = v -> left.eval(v) * right.eval(v);
				} else if (next("/")) {
					Term right = unary();
					term = v -> left.eval(v) / right.eval(v);
				} else {
					return term;
				}
			}
		}

		Term unary() throws ReadException {
			if (next("-")) {
				Term term = unary();
				return v -> -term.eval(v);
			}
			Term base = primary();
			if (next("^")) {
				// The exponent is read by unary, so ^ is right-associative: 2 ^ 3 ^ 2 is 2⁹, and -
				// 2 ^ 2 is −4.
				Term exponent = unary();
				return v -> Math.pow(base.eval(v), exponent.eval(v));
			}
			return base;
		}

		Term primary() throws ReadException {
			if (position >= tokens.length) {
				throw error("the expression ends too soon");
			}
			String token = tokens[position++];
			if (token.equals("(")) {
				return bracket();
			}
			// Accepts both "log10(" as one token and "log10" followed by "(".
			if (token.equals("log10(") || token.equals("log10") && next("(")) {
				Term term = bracket();
				return v -> Math.log10(term.eval(v));
			}
			if (token.equals("exp(") || token.equals("exp") && next("(")) {
				Term term = bracket();
				return v -> Math.exp(term.eval(v));
			}
			return token(token);
		}

		Term bracket() throws ReadException {
			Term term = sum();
			if (!next(")")) {
				throw error("a ) is missing");
			}
			return term;
		}

		Term token(final String token) throws ReadException {
			// A name is looked up as a variable first, then as a number, so "-2" is a number and
			// "-pH" is the negated variable.
			int i = variables.getIndex(token);
			if (i >= 0) {
				return v -> v[i];
			}
			try {
				double number = Double.parseDouble(token);
				return v -> number;
			} catch (NumberFormatException e) {
				if (token.length() > 1 && token.startsWith("-")) {
					Term term = token(token.substring(1));
					return v -> -term.eval(v);
				}
				throw error("unknown variable " + token);
			}
		}
	}
}
