/*
 * Holds the child manifests of a concatenation alongside the window index at which each child
 * starts, as two parallel lists read by the same index. Both are unmodifiable views over the
 * caller's lists.
 */
package tv.caldalin.smlexoplayer.source;

import java.util.Collections;
import java.util.List;

public final class ConcatenatedManifest {

	private final List<Object> manifests;
	private final List<Integer> firstWindowInChildIndices;

	public ConcatenatedManifest(List<Object> manifests, List<Integer> firstWindowInChildIndices) {
		this.manifests = Collections.unmodifiableList(manifests);
		this.firstWindowInChildIndices = Collections.unmodifiableList(firstWindowInChildIndices);
	}

	public int getManifestCount() {
		return manifests.size();
	}

	public Object getManifest(int index) {
		return manifests.get(index);
	}

	public int getFirstWindowIndex(int index) {
		return firstWindowInChildIndices.get(index);
	}
}
