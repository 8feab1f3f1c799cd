/*
 * Runs public DeviceApi methods by name on a background thread and reports each outcome to one
 * shared ResultListener. invokeAsync wraps the name and arguments in a ReflectiveCall and submits
 * it. The pool has a single thread, so calls run one at a time in submission order. ReflectiveCall
 * finds the method from the runtime classes of its arguments, invokes it, and passes the return
 * value or the caught exception to onResult.
 */
package app.qrcode;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CallDispatcher {
	 
	/**
	 * With a single worker, a slow device call delays every call queued behind it.
	 */
	public ExecutorService executor=Executors.newFixedThreadPool(1);
	public static  CallDispatcher instance;
	/**
	 * Must be set before any submitted call runs, and onResult is called on the worker thread, not
	 * the caller's. If it is null, call() throws, and the Future holding that exception is
	 * discarded, so the outcome is lost.
	 */
	public ResultListener listener=null;
	public  static   CallDispatcher getInstance(){
	if(null==instance)
		instance=new CallDispatcher();
	return instance;
	}

	public  void setListener(ResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns immediately. A call whose lookup or invocation throws reaches onResult with the
	 * exception as its result.
	 */
	public  void invokeAsync(String methodName, Object... args) {
		// The Future returned by submit is dropped, so results reach the caller only through the
		// listener.
		ReflectiveCall reflectiveCall = new ReflectiveCall(methodName, args);
		executor.submit(reflectiveCall);

	}

	public class ReflectiveCall implements Callable<Object> {

		public String methodName;
		public Object[] args;
		public ReflectiveCall(String methodName, Object[] args) {
			this.methodName = methodName;
			this.args = args;
		}
		@Override
		public Object call() throws Exception {
            Object result = null;
			try {
			// Lookup uses each argument's getClass(), so parameter types must match exactly: an
			// Integer argument finds a method declared with Integer, not int. A null argument
			// throws NullPointerException, which is then reported as the result.
			switch (args.length){
			case 0:
				// The target passed is this ReflectiveCall, and Method.invoke ignores the target
				// only for static methods.
				result = DeviceApi.class.getMethod(methodName).invoke(this);
				break;
			case 1:
				result = DeviceApi.class.getMethod(methodName,args[0].getClass()).invoke(this,args[0]);
				break;
			case 2:
				result = DeviceApi.class.getMethod(methodName,args[0].getClass(),args[1].getClass()).invoke(this,args[0],args[1]);
				break;
			case 3:
				result = DeviceApi.class.getMethod(methodName,args[0].getClass(),args[1].getClass(),args[2].getClass()).invoke(this,args[0],args[1],args[2]);
				break;
			case 4:
				result = DeviceApi.class.getMethod(methodName,args[0].getClass(),args[1].getClass(),args[2].getClass(),args[3].getClass()).invoke(this,args[0],args[1],args[2],args[3]);
				break;
			case 5:
                 result = DeviceApi.class.getMethod(methodName,args[0].getClass(),args[1].getClass(),args[2].getClass(),args[3].getClass(),args[4].getClass()).invoke(this,args[0],args[1],args[2],args[3],args[4]);
				break;
			case 6:
				result = DeviceApi.class.getMethod(methodName,args[0].getClass(),args[1].getClass(),args[2].getClass(),args[3].getClass(),args[4].getClass(),args[5].getClass()).invoke(this,args[0],args[1],args[2],args[3],args[4],args[5]);
				break;
			case 7:
				result = DeviceApi.class.getMethod(methodName,args[0].getClass(),args[1].getClass(),args[2].getClass(),args[3].getClass(),args[4].getClass(),args[5].getClass(),args[6].getClass()).invoke(this,args[0],args[1],args[2],args[3],args[4],args[5],args[6]);
				break;
			case 8:
				result = DeviceApi.class.getMethod(methodName,args[0].getClass(),args[1].getClass(),args[2].getClass(),args[3].getClass(),args[4].getClass(),args[5].getClass(),args[6].getClass(),args[7].getClass()).invoke(this,args[0],args[1],args[2],args[3],args[4],args[5],args[6],args[7]);
				break;
			case 9:
				result = DeviceApi.class.getMethod(methodName,args[0].getClass(),args[1].getClass(),args[2].getClass(),args[3].getClass(),args[4].getClass(),args[5].getClass(),args[6].getClass(),args[7].getClass(),args[8].getClass()).invoke(this,args[0],args[1],args[2],args[3],args[4],args[5],args[6],args[7],args[8]);
				break;
			case 10:
				result = DeviceApi.class.getMethod(methodName,args[0].getClass(),args[1].getClass(),args[2].getClass(),args[3].getClass(),args[4].getClass(),args[5].getClass(),args[6].getClass(),args[7].getClass(),args[8].getClass(),args[9].getClass()).invoke(this,args[0],args[1],args[2],args[3],args[4],args[5],args[6],args[7],args[8],args[9]);
				break;
			case 11:
				result = DeviceApi.class.getMethod(methodName,args[0].getClass(),args[1].getClass(),args[2].getClass(),args[3].getClass(),args[4].getClass(),args[5].getClass(),args[6].getClass(),args[7].getClass(),args[8].getClass(),args[9].getClass(),args[10].getClass()).invoke(this,args[0],args[1],args[2],args[3],args[4],args[5],args[6],args[7],args[8],args[9],args[10]);
				break;
			case 12:
				result = DeviceApi.class.getMethod(methodName,args[0].getClass(),args[1].getClass(),args[2].getClass(),args[3].getClass(),args[4].getClass(),args[5].getClass(),args[6].getClass(),args[7].getClass(),args[8].getClass(),args[9].getClass(),args[10].getClass(),args[11].getClass()).invoke(this,args[0],args[1],args[2],args[3],args[4],args[5],args[6],args[7],args[8],args[9],args[10],args[11]);
				break;
			// With more than 12 arguments no method is called, and the listener receives a null
			// result.
			default:
				break;

			}
			} catch (Exception e) {
				// An exception thrown by the invoked method itself arrives wrapped in
				// InvocationTargetException, and its getCause() holds the original.
				result = e;
			}
			    listener.onResult(methodName,result);
			 // The Future value is always null, because the real result has already gone to the
			 // listener.
			 return null;
			}
	}

	public interface ResultListener {
		 void onResult(String name, Object args);
	}


}
