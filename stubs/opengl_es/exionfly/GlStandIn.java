// Stand-in for the GL10 that a device's GL thread hands the renderer (test class path only).
// It draws nothing: it counts the draw calls and answers glGenTextures with fresh texture ids.
package opengl_es.exionfly;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class GlStandIn implements InvocationHandler {
    public int drawCalls;
    private int nextId = 1;
    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] { GL10.class, GL11.class }, this);

    public Object invoke(Object proxy, Method m, Object[] a) {
        String name = m.getName();
        if (name.equals("glDrawArrays") || name.equals("glDrawElements")) {
            drawCalls++;
        } else if (name.equals("glGenTextures")) {
            int n = (Integer) a[0];
            for (int i = 0; i < n; i++) {
                if (a[1] instanceof IntBuffer) {
                    ((IntBuffer) a[1]).put(((IntBuffer) a[1]).position() + i, nextId++);
                } else {
                    ((int[]) a[1])[(Integer) a[2] + i] = nextId++;
                }
            }
        }
        Class<?> r = m.getReturnType();
        // Every glGetString name gets this one text, unlike a real GL10, which returns the vendor,
        // renderer, version or extension string asked for.
        if (r == String.class) {
            return "GL10 stand-in";
        }
        // void gives null, a primitive its zero
        return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
    }
}
