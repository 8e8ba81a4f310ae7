// Stand-in for the coroutine library's coroutine context; nothing is called on it.
package z3;

public interface g_2 {
}
