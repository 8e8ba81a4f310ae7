// Stand-in for the Bluetooth library's SPP link listener.
package t2;

public interface c_2 {
   void a(String address, boolean bonded, boolean connected);
}
