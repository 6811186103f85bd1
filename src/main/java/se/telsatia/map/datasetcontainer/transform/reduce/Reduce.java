/*
 * Replaces rows (when isObs is set) or columns of a matrix with per-group averages. The group
 * setting chooses one of four groupings: one group of everything, consecutive runs of a fixed
 * size, the categories of a selected class, or positions within folds. applyTransformationLocal
 * first sizes the result from the group type, then fills it on a Threader, which sums values and
 * divides them by per-group counts. The settings panel supplies the grouping options and saves and
 * loads them with the transform. Excluded rows or columns are skipped, and a group with no usable
 * values is written as 0 with setValue's boolean flag set to true.
 */
package se.telsatia.map.datasetcontainer.transform.reduce;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.SwingUtilities;

import no.uib.cipr.matrix.Matrix;

import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.common.RandomOutputStream;
import se.telsatia.map.common.Threader;
import se.telsatia.map.common.progress.ProgressManager;
import se.telsatia.map.datasetcontainer.classes.ClassTypes;
import se.telsatia.map.datasetcontainer.classes.InnerColumnClass;
import se.telsatia.map.datasetcontainer.datainfo.AbstractDataInfo;
import se.telsatia.map.datasetcontainer.datainfo.InnerColumnBoolean;
import se.telsatia.map.datasetcontainer.matrix.AbstractDataMatrix;
import se.telsatia.map.datasetcontainer.matrix.FoldMatrix;
import se.telsatia.map.datasetcontainer.transform.AbstractDataTransform;
import se.telsatia.map.datasetcontainer.transform.AbstractTransform;
import se.telsatia.map.datasetcontainer.transform.Transformations;
import se.telsatia.map.main.script.ScriptHelper;

/**
 * Reduces rows or columns of a data matrix to averages of groups.
 */
public class Reduce extends AbstractDataTransform {

	/**
	 * Read at calculation time, saved and loaded with the transform, and set to null by
	 * cleanUpChild.
	 */
	private SettingsPanel settingsPanel = new SettingsPanel(this);
	/**
	 * Taken from FoldMatrix.getFoldN for group types 3 and 4; type 3 puts row i in group i %
	 * foldN, type 4 in i / foldN, so with foldN 4 row 9 goes to group 1 or group 2.
	 */
	private int foldN;
	/**
	 * When true, averaging all included rows of a source without missing values goes through
	 * fastRowAverage instead of the general loop.
	 */
	public boolean calcFastAverage = false;
	
	public Reduce(AbstractDataInfo data, boolean isObs) {
		super(data, isObs);
	}
	
	public Reduce(RandomInputStream ris, MapProperty prop) throws IOException {
		super(ris, prop);
		// Settings are read after the base state, in the same order SaveProperty writes them.
		settingsPanel.LoadProperty(ris, prop);
	}
	
	public Reduce(Transformations parent, AbstractDataTransform source) {
		super(parent, source);
	}

	@Override
	public AbstractDataMatrix applyTransformationLocal(AbstractDataMatrix source, Matrix dataBefore, ProgressManager pm) throws Exception {
		int groupSize = settingsPanel.getGroupSize();
		final int N = source.getN();
		final int K = source.getK();
		int[] Nref=source.getNref();
		
		// Paired with source.endCalculations just before the return.
		source.beginCalculations();
		
		// group types: 0 = average all, 1 = group size, 2 = category, 3 = fold one of N, 4 = fold N of M
		byte groupType = settingsPanel.getGroupType();
		final InnerColumnClass ic = settingsPanel.getSelectedClass();
		int groupCount;
		
		if (groupType == 0)
			groupCount = 1;
		else if (groupType == 1) {
			int includedCount=0;
			for (int i=0;i<(isObs ? N : K);i++) if (isIncluded(i)) includedCount++;
			// Groups of groupSize over included rows (columns when columns are reduced), with a
			// partial last group: 10 included rows and size 3 give ceil(10/3) = 4 groups.
			groupCount = (int) Math.ceil((double) includedCount / groupSize);
		} else if (groupType == 2)
			groupCount = ic.getObject().size();
		else if (groupType == 3
				|| groupType == 4) {
				
			// Built only to read the fold layout: its N gives the group count for type 3, its K
			// for type 4, and it is cleaned up at once.
			FoldMatrix folds = new FoldMatrix(source);
			if (groupType == 3)
				groupCount = folds.getN();
			else
				groupCount = folds.getK();
			foldN = folds.getFoldN();
			folds.cleanUp();
		} else
			groupCount = 1;
		// One label per group; types 0, 2, 3 and 4 are labelled here, while type 1 labels come
		// from row or column descriptions inside the threaded loops.
		final String[] descr = new String[groupCount];
		if (groupType == 0)
			descr[0] = "Average all";
		else if (groupType == 2) {
			final ClassTypes classTypes = ic.getObject();
			for (int i = 0; i < classTypes.size(); i++) {
				descr[i] = "Avg (" + classTypes.getTypeDescription(i) + ")";
			}
		} else if (groupType == 3
				|| groupType == 4) {
			String dim = (groupType == 3) ? "row"
					: "column";
			for (int i = 0; i < groupCount; i++) {
				descr[i] = "Avg (" + dim + ": " + (i + 1) + ")";
			}
		}
		// Marks which rows (row branch) or columns (column branch) take part; an index whose value
		// is false is skipped.
		final InnerColumnBoolean icBool = (InnerColumnBoolean) this.ic;// included rows or columns
		// Count of averaged values per column and group, used as the divisor of each mean; it is
		// indexed by column first, so the loop for column k only touches avgDiv[k].
		final int[][] avgDiv = new int[K][groupCount];

		if (isObs) {
			// Rows are reduced: the result has one row per group and keeps all K columns.
			createResults(groupCount, K);
			results.beginCalculations();
			// Decides both whether the fast path may be used and whether isMissing is checked for
			// each value.
			final boolean hasArtificialMissing = source.hasMissing();
			Matrix iresults = results.getInternalMatrixPublic();
			if (calcFastAverage && !hasArtificialMissing && groupType==0 && groupCount==1) {
				fastRowAverage(N, K, icBool, source);
			} else {
				Threader th = new Threader() {
					@Override
					protected void doOp(boolean prepare, int start, int end) {
						// Each column is handled in one pass over all N rows; included values are
						// added into the result at their group and counted, so the result holds
						// sums until the divide loop below.
						for (int k = start; k < end; k++) {
							int sample = 0;
							int group = 0;
							for (int i = 0; i < N; i++) {
								if (icBool == null || !icBool.getValueBool(i)) {
									continue;
								}
								sample++;
								if (!hasArtificialMissing || !source.isMissing(i, k)) {
									double val = source.getValue(i, k);		
									// Type 2 takes the row's category from the class column,
									// mapping row i through Nref[i] when Nref is present.
									if (groupType == 2)
										group = ic.getValueShort(Nref!=null ? Nref[i] : i);
									else if (prepare && groupType == 1) {
										descr[group]= "Avg ("
												+ source.getRowDescription(
														i, 0) + ")";
									} else if (groupType == 3)
										group = i % foldN;
									else if (groupType == 4) {
										group = i / foldN;
									}
									iresults.add(group, k, val);
									avgDiv[k][group]++;
								}
								// Every included row counts towards its group, missing or not.
								if (groupType == 1
										&& sample >= groupSize) {
									sample = 0;
									group++;
								}
							}
							
							// Turns sums into means: four values summing to 10 give 2.5; a group
							// that received no values is written as 0 with the flag true.
							for (int i = 0; i < groupCount; i++) {
								if (avgDiv[k][i] == 0)
									results.setValue(i, k, 0, true);
								else
									iresults.set(i, k, iresults.get(i, k) / avgDiv[k][i]);
							}
						}
					}
				};
				// Work is split over the K columns.
				th.execute(K);
			}
			setObsDescription(results, descr);
		} else {
			// Columns are reduced: all N rows stay and each group of columns becomes one column.
			createResults(N, groupCount);

			results.beginCalculations();

			Threader th = new Threader() {
				@Override
				protected void doOp(boolean prepare, int start, int end) {
					// For each row, sum and missing cover only the current group; a group whose
					// values are all missing (sample == missing) gets 0 with the flag true,
					// otherwise the mean of its non-missing values.
					for (int i = start; i < end; i++) {
						int sample = 0;
						int missing = 0;
						int group = 0;
						double sum = 0;
						for (int k = 0; k < K; k++) {
							if (!icBool.getValueBool(k)) {
								continue;
							}
							if (source.isMissing(i, k)) {
								missing++;
							} else {
								sum += source.getValue(i, k);
							}
							sample++;
							// The first included column of a group names it, unless a label was
							// already set above.
							if (prepare && descr[group] == null) {
								descr[group] = source
										.getColumnDescription(k, 0) + " - Avg";
							}
							// When a group reaches groupSize included columns, it is stored and
							// the counters reset for the next group. Average all has one group only.
							if (groupType != 0 && sample >= groupSize) {
								if (sample == missing)
									results.setValue(i, group, 0, true);
								else
									results.setValue(i, group, sum/(sample-missing));
								
								sample = 0;
								missing = 0;
								sum = 0;
								group++;
							}
						}
						// Stores the last group: for type 1 a partial run, so 7 included columns
						// with size 3 are stored at 3 and 6 in the loop and the last one here,
						// giving the 3 groups counted earlier; for type 0 the only group.
						if (sample > 0) {
							if (sample == missing)
								results.setValue(i, group, 0, true);
							else
								results.setValue(i, group, sum /(sample-missing));
						}
					}
				}
			};
			// Work is split over the N rows.
			th.execute(N);
			setVarDescription(results, descr);
		}
		
		results.endCalculations();
		source.endCalculations();
		
		return results;
	}

	@Override
	public AbstractTransform<Boolean> cloneThis(Transformations parent) {
		return new Reduce(parent, this);
	}

	@Override
	public String getName() {
		return "Reduce to Average";
	}
	
	@Override
	public String getShortName() {
		return "Reduce";
	}

	@Override
	public Type getTransformationType() {
		return Type.localAdd;
	}

	@Override
	public byte getTreeType() {
		return 12;
	}

	@Override
	public boolean isObservation() {
		return !isObs;
	}

	@Override
	public void SaveProperty(RandomOutputStream ros) throws IOException {
		super.SaveProperty(ros);
		settingsPanel.SaveProperty(ros);
	}

	@Override
	public void setExtraArgument(Properties properties) {
		// The script keys grouptype, category and groupsize each change only their own setting
		// when present; a null map goes to the base class instead.
		if (properties != null) {
			if (ScriptHelper.hasKey(properties, "grouptype"))
				settingsPanel.setGroupType(ScriptHelper.getProperty(properties,"grouptype"));
			if (ScriptHelper.hasKey(properties, "category"))
				settingsPanel.setCategory(ScriptHelper.getProperty(properties,"category"));
			if (ScriptHelper.hasKey(properties, "groupsize"))
				settingsPanel.setGroupSize(ScriptHelper.getPropertyInt(properties,"groupsize"));
		} else
			super.setExtraArgument(properties);
	}

	public void setSettingsPanel(ReduceSettingsPanel sp, AbstractDataMatrix dm) {
		// Events are switched off while the three settings are copied from sp, so the copies
		// trigger no change handling, and the earlier event state is restored afterwards.
		boolean doEvent = settingsPanel.getDoEvent();
		settingsPanel.setDoEvent(false);
		settingsPanel.setGroupType(sp.getGroupType());
		settingsPanel.setGroupSize(sp.getGroupSize());
		settingsPanel.setSelectedClass(sp.getSelectedClass());
		settingsPanel.setDoEvent(doEvent);
	}

	@Override
	public double transformValue(AbstractDataMatrix dm, int n, int k, int lg, int ug, double origValue) {
		return origValue; //Not possible
	}
	
	@Override
	public void workDone(ProgressManager pm) {
		super.workDone(pm);
		// Only the category type, and only when a progress manager is given, calls
		// finishTransformation, queued on the Swing event thread.
		if (pm!=null && settingsPanel.getGroupType() == 2) {
			SwingUtilities.invokeLater(() -> settingsPanel.finishTransformation());
		}
	}
	
	@Override
	protected byte changeEffects() {
		return 6;
	}

	@Override
	protected void cleanUpChild() {
		super.cleanUpChild();
		if (settingsPanel != null) {
			settingsPanel.cleanUp();
			settingsPanel=null;
		}
	}

	@Override
	protected boolean hasResultMatrix() {
		return true;
	}

	@Override
	protected void initiateGUILocal() {
		mainPanel.add(settingsPanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
	}
	
	@Override
	protected void setIcDefault() {
		setIcDefault(false);
	}
	
	/**
	 * Averages all included rows into result row 0 for each column without checking for missing
	 * values, so it is only reached when the source has none. The include flags are copied into
	 * incrow before the threads start. Three included rows holding 2, 4 and 6 in a column give 12
	 * / 3 = 4.
	 */
	private void fastRowAverage(final int N, final int K, final InnerColumnBoolean icb, final AbstractDataMatrix source) {
		boolean[] incrow = new boolean[N];
		boolean icbExist=icb!=null;
		if (icbExist)
			for (int i=0;i<N;i++)
				incrow[i]=icb.getValueBool(i);
		else
			Arrays.fill(incrow, true);
		final Matrix iresults = results.getInternalMatrixPublic();
		
		Threader th= new Threader() {
			@Override
			protected void doOp(boolean prepare, int start, int end) {
				for (int k=start; k<end; k++) {
					int n = 0;
					for (int i=0; i<N; i++) {
						if (!incrow[i])
							continue;
						double value=source.getValue(i,k);
						iresults.add(0, k, value);
						n++;
					}
					if (n==0)
						Reduce.this.results.setValue(0, k, 0, true);
					else
						iresults.set(0, k, iresults.get(0, k) / n);
				}
			}
		};
		th.execute(K);	
	}

}
