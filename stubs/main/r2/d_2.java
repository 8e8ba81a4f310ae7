// Stand-in for the Bluetooth library's bonding listener: d bonding, h bonded, f bond removed.
package r2;

public interface d_2 {
   void d(String address);
   
   void h(String address);
   
   void f(String address);
}
