package unnamed;

import java.util.Arrays;
import java.util.Random;

/**
 * The round master on the server's store. Player states: 1 waiting, 2 playing, 3 out, 4 joined late,
 * 5 round over, 6 results seen. start() starts the round (1 -> 2), process() marks late joiners (1 -> 4),
 * passes the lines each player sends on to another player still playing and ends the round (-> 5)
 * when one player is left, or none in practice or when one played alone.
 */
public class RoundMaster
{
	public Game session;
	public int count; // players in the round
	
	private boolean practice;
	private int[] players = new int[0]; // slots in the round
	/**
	 * Indexed by slot number, so slots must be 0-15.
	 */
	private int[] sent = new int[16]; // lines of each slot already passed on
	private boolean started;
	private boolean finished;
	private Random random = new Random();
	
	public RoundMaster(Session owner, Game game, boolean practice) throws ConditionException
	{
		this.session = game;
		this.practice = practice;
	}
	
	// starts the round: the waiting players play
	public void start() throws ConditionException
	{
		ReplicatedStore store = this.session.store;
		int[] slots = store.getInts(Localizer.get(""));
		int[] round = new int[slots.length];
		int n = 0;
		for(int slot : slots)
		{
			if(store.getInt(Localizer.get("") + slot + Localizer.get("")) == 1)
			{
				store.putInt(Localizer.get("") + slot + Localizer.get(""), 2);
				// Lines sent before the start count as already passed on and are never forwarded.
				this.sent[slot] = store.getInt(Localizer.get("") + slot + Localizer.get(""));
				round[n++] = slot;
			}
		}
		// Only slots waiting at this moment take part, and the list does not change later.
		this.players = Arrays.copyOf(round, n);
		this.count = n;
		this.started = true;
	}
	
	// live: the countdown is over
	public void process(boolean live) throws ConditionException
	{
		ReplicatedStore store = this.session.store;
		// the changed keys are not needed: the values are read below
		while(store.pollKey() != null)
			;
		if(!this.started || this.finished)
			return;
		
		int[] slots = store.getInts(Localizer.get(""));
		// Players still waiting after the start become late joiners (1 -> 4) and never enter this
		// round.
		for(int slot : slots)
			if(store.getInt(Localizer.get("") + slot + Localizer.get("")) == 1)
				store.putInt(Localizer.get("") + slot + Localizer.get(""), 4);
		// Until the countdown ends, no lines are passed on and the round cannot end.
		if(!live)
			return;
		
		for(int slot : this.players)
		{
			int total = store.getInt(Localizer.get("") + slot + Localizer.get(""));
			// Only lines added since the last pass are sent: a total of 7 after 4 sent passes on
			// 3.
			if(total > this.sent[slot])
			{
				int target = this.pickTarget(slot, slots);
				// With no target the lines are dropped, but sent still advances, so they are never
				// sent later.
				if(target != -1)
					store.putInt(Localizer.get("") + target + Localizer.get("") + slot, total - this.sent[slot]);
				this.sent[slot] = total;
			}
		}
		
		int alive = 0;
		int last = -1;
		for(int slot : this.players)
		{
			if(this.isPlaying(slot, slots))
			{
				alive++;
				last = slot;
			}
		}
		// Alone or in practice, the round runs until nobody plays; otherwise the last one left
		// wins. With nobody left the winner is -1.
		if(alive == 0 || (alive == 1 && this.count > 1 && !this.practice))
			this.end(alive == 1 ? last : -1);
	}
	
	private boolean isPlaying(int slot, int[] slots)
	{
		// A slot gone from the slot list no longer counts as playing, whatever its state.
		return Clock.indexOf(slots, slot) != -1 && this.session.store.getInt(Localizer.get("") + slot + Localizer.get("")) == 2;
	}
	
	// a random other player that is still playing, -1 if there is none
	private int pickTarget(int source, int[] slots)
	{
		int[] targets = new int[this.players.length];
		int n = 0;
		for(int slot : this.players)
			if(slot != source && this.isPlaying(slot, slots))
				targets[n++] = slot;
		if(n == 0)
			return -1;
		return targets[this.random.nextInt(n)];
	}
	
	private void end(int winner) throws ConditionException
	{
		ReplicatedStore store = this.session.store;
		store.putInt(Localizer.get(""), winner);
		for(int slot : store.getInts(Localizer.get("")))
		{
			int state = store.getInt(Localizer.get("") + slot + Localizer.get(""));
			// States 2, 3 and 4 become 5, while waiting (1) and results seen (6) stay.
			if(state == 2 || state == 3 || state == 4)
				store.putInt(Localizer.get("") + slot + Localizer.get(""), 5);
		}
		this.finished = true;
	}
	
	// writes who plays this round (slots, ids, names) for the score upload
	public void saveState() throws ConditionException
	{
		ReplicatedStore store = this.session.store;
		long[] ids = new long[this.players.length];
		String[] names = new String[this.players.length];
		for(int i = 0; i < this.players.length; i++)
		{
			ids[i] = store.getLong(Localizer.get("") + this.players[i] + Localizer.get(""));
			String name = store.getString(Localizer.get("") + this.players[i] + Localizer.get(""));
			// A missing name becomes an empty string, keeping ids, names and slots in the same
			// order.
			names[i] = name == null ? "" : name;
		}
		store.putInts(Localizer.get(""), this.players);
		store.putLongs(Localizer.get(""), ids);
		store.putStrings(Localizer.get(""), names);
	}
	
	public boolean isFinished()
	{
		return this.finished;
	}
	
	// ends the round now (the admin's skip)
	public void endNow() throws ConditionException
	{
		// A second end is ignored, so the winner written first stays.
		if(!this.finished)
			this.end(-1);
	}
}
