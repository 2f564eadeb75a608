// Stand-in for Play services' delegate-created callback of com.google.android.gms.a.b.
package com.google.android.gms.a;

/**
 * Stores the created delegate in the helper, runs the queued tasks in order, empties the queue and
 * drops the saved bundle.
 */
final class b$1<T extends a>
  implements l<T>
{
  final b<T> a;
  
  b$1(b<T> helper)
  {
    this.a = helper;
  }
  
  @Override
  public final void a(T delegate)
  {
    this.a.a = delegate;
    for (c task : this.a.c) {
      task.b();
    }
    this.a.c.clear();
    b.clearSavedState(this.a);
  }
}
