// Stand-in for the Bluetooth library's scan listener: i a device found, m the scan stopped.
package r2;

public interface e_2 {
   void i(s2.c_2 device);
   
   void m();
}
