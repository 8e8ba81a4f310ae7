// Stand-in for the Bluetooth library's power listener: b on, close off, g turning on, o turning off.
package r2;

public interface g_2 {
   void b();
   
   void close();
   
   void g();
   
   void o();
}
