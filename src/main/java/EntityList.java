/**
 * The game's lists: an empty head node, followed along next by the entities.
 */
public final class EntityList {
    public final ListNode head = new ListNode(this);
    public int size;

    /**
     * Inserts right after the head, so a walk along next meets the newest entity first.
     */
    public final void add(ListNode node) {
        node.prev = head;
        node.next = head.next;
        if (head.next != null) {
            head.next.prev = node;
        }
        head.next = node;
        size++;
    }

    public final void clear() {
        head.next = null;
        size = 0;
    }
}
