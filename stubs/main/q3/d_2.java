// Stand-in for Flutter's event channel (the host's): the sink and the stream handler.
package q3;

public interface d_2 {
   
   // the sink: b sends an event, c ends the stream
   interface b_2 {
      void b(Object event);
      
      void c();
   }
   
   // the stream handler: b on listen, a on cancel
   interface d_3 {
      void b(Object arguments, b_2 events);
      
      void a(Object arguments);
   }
}
