/**
 * A node of an EntityList, linked both ways. A removed node keeps its own links, so a loop that
 * removes the node it stands on goes on from it.
 */
public class ListNode {
    public ListNode prev, next;
    private EntityList list;

    public ListNode(EntityList list) {
        this.list = list;
    }

    public final void remove() {
        // prev is set only by EntityList.add, so only an added node can be removed.
        prev.next = next;
        if (next != null) {
            next.prev = prev;
        }
        list.size--;
    }
}
