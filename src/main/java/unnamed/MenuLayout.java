/*
 * Holds the data for one menu layout: the first four rows of a label table and a state table,
 * fixed per-row positions and alphas, and a start/end span. The two shorter constructors derive
 * that span from index and count and pass it to the full one. For example, index 2 of count 4
 * gives start 0.5 and end 0.75.
 */
package unnamed;

import ch.valderel.ib03.Cultris.Menu2.State;

public class MenuLayout
{
	public int index;
	public int count;
	
	public float scale;
	public float offset;
	
	public float start;
	public float end;
	
	public String[][] labels;
	public State[][] states;
	
	/**
	 * Only slots 0–3 are set by the constructor, so slot 4 stays 0; its alpha is set to 0.
	 */
	public float[] positions = new float[5];
	public float[] alphas = new float[5];
	
	public MenuLayout(String[][] labels, State[][] states, float offset, int index, int count, float start, float end, float scale)
	{
		this.positions[0] = 60f;
		this.positions[1] = 320f;
		this.positions[2] = 430f;
		this.positions[3] = 540f;
		
		this.alphas[0] = 1f;
		this.alphas[1] = 1f;
		this.alphas[2] = 1f;
		this.alphas[3] = 1f;
		this.alphas[4] = 0f;
		
		// Five rows are allocated but only rows 0–3 are copied, so row 4 stays null-filled. Rows
		// 1–3 of the source must be at least as long as row 0, or the copy throws
		// ArrayIndexOutOfBoundsException.
		this.labels = new String[5][labels[0].length];
		for(int i = 0; i < labels[0].length; i++)
		{
			this.labels[0][i] = labels[0][i];
			this.labels[1][i] = labels[1][i];
			this.labels[2][i] = labels[2][i];
			this.labels[3][i] = labels[3][i];
		}
		
		this.states = new State[5][states[0].length];
		for(int i = 0; i < states[0].length; i++)
		{
			this.states[0][i] = states[0][i];
			this.states[1][i] = states[1][i];
			this.states[2][i] = states[2][i];
			this.states[3][i] = states[3][i];
		}
		
		this.offset = offset;
		this.index = index;
		this.count = count;
		this.start = start;
		this.end = end;
		this.scale = scale;
	}
	
	public MenuLayout(String[][] labels, State[][] states, int index, int count)
	{
		// Float division keeps fractional bounds; int division would make start and end 0 for
		// every index below count.
		this(labels, states, 0f, index, count, (float) index / (float) count, (float) (index + 1) / (float) count, 0.5f);
	}
	
	public MenuLayout(String[][] labels, State[][] states, int index, int count, float scale)
	{
		this(labels, states, 0f, index, count, (float) index / (float) count, (float) (index + 1) / (float) count, scale);
	}
}
