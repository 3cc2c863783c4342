/*
 * Holds StepData entries and returns their count, a typed array of them, or the set of their rowId
 * values.
 */
package app.travel;

import java.util.ArrayList;
import java.util.HashSet;

public class ItemList
{
	public ArrayList<StepData> items;

	public ItemList(int size)
	{
		// Negative sizes become zero, as ArrayList throws on a negative capacity.
		items = new ArrayList<StepData>(((size >= 0) ? size : 0));
	}

	public HashSet<Long> collectIds()
	{
		HashSet<Long> selection = new HashSet<Long>(this.size());
		for(StepData i : items)
		{
			selection.add(i.rowId);
		}
		return selection;
	}

	public StepData[] toArray()
	{
		return items.toArray(new StepData[items.size()]);
	}

	public int size()
	{
		return items.size();
	}
}
