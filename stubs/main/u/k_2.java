// Stand-in for the layout library's widget that t(...) takes; nothing is called on it.
package u;

public class k_2 {
}
