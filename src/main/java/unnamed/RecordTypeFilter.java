/*
 * Filters and orders record store entries by the recordId of the Record parsed from each entry's
 * bytes. Entries that fail to parse never match and compare as equivalent.
 */
package unnamed;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordFilter;

public final class RecordTypeFilter implements RecordFilter, RecordComparator {
  private int type;

  public RecordTypeFilter() {
  }
  public RecordTypeFilter(int type) {
    this.type=type;
  }

  public final boolean matches(byte[] candidate) {
    Record r = null;
    try {
      r=Record.fromBytes(candidate);
    } catch (ServiceException ex) {
      return false;
    }
    // Matches records whose id equals the filter value
    if (r.recordId==type)
        return true;
    else
        return false;
  }

  /**
   * Orders entries by recordId, ascending; -1, 0 and 1 are the RecordComparator values PRECEDES,
   * EQUIVALENT and FOLLOWS.
   */
  public final int compare(byte[] reca, byte[] recb) {
    Record ra = null, rb = null;
    try {
      ra=Record.fromBytes(reca);
      rb=Record.fromBytes(recb);
    } catch (ServiceException ex) {
      return 0;
    }
    if (ra.recordId == rb.recordId)
      return 0;
    else if (ra.recordId < rb.recordId)
      return -1;
    else
      return 1;
  }
}
