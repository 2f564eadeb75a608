// Stand-in for Play services' queued lifecycle task, as com.google.android.gms.a.b queues it.
package com.google.android.gms.a;

/**
 * A lifecycle call waiting for the delegate. a() is the lifecycle state the call leads to (0 inflate,
 * 1 create, 2 create view, 4 start, 5 resume); b() runs it on the delegate.
 */
interface c
{
  int a();
  
  void b();
}
