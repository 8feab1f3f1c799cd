/*
 * Runs a method of the owner object on one background thread by calling, through reflection, the
 * owner method with the same name as the method that called submit, passing it the arguments that
 * are not callbacks. An argument with a public one-parameter onResult method becomes the callback.
 * After the call, the worker posts a runnable to the main looper that hands the return value to
 * that callback, then polls the shared result field until the runnable sets it. The executor has
 * one thread, so tasks run one at a time, and each task waits for its callback before the next one
 * starts.
 */
package longtask;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class LongTaskRunner {
	public ExecutorService executor = Executors.newSingleThreadExecutor();

	public String callbackName = "onResult";
	public Object target = null;
	/**
	 * Volatile so that the worker's polling loop sees writes made on the main thread; it is reset
	 * to null at the start of each wait.
	 */
	public volatile Object result = null;
	public Handler handler = null;
	public Context context = null;

	public LongTaskRunner(Object owner, Context context) {
		this.context = context.getApplicationContext();
		this.target = owner;
	}
	public class Task implements Callable<Object>{
		public Object target = null;
		public int argCount = 0;
		public Object[] args;
		public String methodName;
		public Method method;
		public Object result = null;

		public Task(Object[] args) {
			// When the Task is built by submit, frame 0 is this constructor and frame 1 is submit,
			// so frame 2 is the method that called submit; call() looks that name up on the owner.
			methodName = new Exception().getStackTrace()[2].getMethodName();

			this.args = new Object[args.length];

			//parse the args for a callback
			int argIdx = 0;
			for(Object arg : args) {
				// Arguments that have a callback method are left out of args and argCount; if
				// several qualify, the last one becomes the callback.
				Method callback = findCallback(arg);
				if(callback == null) {
					this.args[argIdx++] = arg;
					++this.argCount;
				}else{
					method = callback;
					target = arg;
				}
			}
		}

		public Method findCallback(Object arg) {
			if(arg == null) return null;
			final Method[] methods = arg.getClass().getMethods();
    		for(Method method : methods) {
    			if(method.getName().equals(callbackName) && method.getParameterTypes().length == 1)
    				return method;
    		}
    		return null;
    	}

		/**
		 * Wrapper classes are mapped to primitive types so that getMethod finds a method declared
		 * with an int parameter when an Integer was passed; other classes must match the declared
		 * types exactly, and a null argument throws inside call's try block.
		 */
		public Class<?>[] getParameterTypes() {
			Class<?>[] parameterTypes = new Class[argCount];
			for(int i = 0;i < this.argCount;++i) {
				parameterTypes[i] = args[i].getClass();
				if(parameterTypes[i].getName().equals("java.lang.Long")) {
					parameterTypes[i] = Long.TYPE;
				}else if(parameterTypes[i].getName().equals("java.lang.Integer")) {
					parameterTypes[i] = Integer.TYPE;
				}else if(parameterTypes[i].getName().equals("java.lang.Boolean")) {
					parameterTypes[i] = Boolean.TYPE;
				}else if(parameterTypes[i].getName().equals("java.lang.Float")) {
					parameterTypes[i] = Float.TYPE;
				}else if(parameterTypes[i].getName().equals("java.lang.Byte")) {
					parameterTypes[i] = Byte.TYPE;
				}else if(parameterTypes[i].getName().equals("java.lang.Short")) {
					parameterTypes[i] = Short.TYPE;
				}else if(parameterTypes[i].getName().equals("java.lang.Character")) {
					parameterTypes[i] = Character.TYPE;
				}else if(parameterTypes[i].getName().equals("java.lang.Double")) {
					parameterTypes[i] = Double.TYPE;
				}
			}
			return parameterTypes;
		}

		@Override
		public Object call() throws Exception {
			Log.w("LongTask", this.methodName + " start");
			try {
				Class<?> clazz = LongTaskRunner.this.target.getClass();
				Method m = clazz.getMethod(this.methodName, this.getParameterTypes());
				// Only 0 to 12 non-callback arguments are dispatched; with a larger count no call
				// is made and result stays null.
				switch (this.argCount) {
				case 0:
					this.result = m.invoke(LongTaskRunner.this.target);
					break;
				case 1:
					this.result = m.invoke(LongTaskRunner.this.target, this.args[0]);
					break;
				case 2:
					this.result = m
							.invoke(LongTaskRunner.this.target, this.args[0],
									this.args[1]);
					break;
				case 3:
					this.result = m.invoke(LongTaskRunner.this.target,
							this.args[0], this.args[1], this.args[2]);
					break;
				case 4:
					this.result = m.invoke(LongTaskRunner.this.target,
							this.args[0], this.args[1], this.args[2],
							this.args[3]);
					break;
				case 5:
					this.result = m.invoke(LongTaskRunner.this.target,
							this.args[0], this.args[1], this.args[2],
							this.args[3], this.args[4]);
					break;
				case 6:
					this.result = m.invoke(LongTaskRunner.this.target,
							this.args[0], this.args[1], this.args[2],
							this.args[3], this.args[4], this.args[5]);
					break;
				case 7:
					this.result = m.invoke(LongTaskRunner.this.target,
							this.args[0], this.args[1], this.args[2],
							this.args[3], this.args[4], this.args[5],
							this.args[6]);
					break;
				case 8:
					this.result = m.invoke(LongTaskRunner.this.target,
							this.args[0], this.args[1], this.args[2],
							this.args[3], this.args[4], this.args[5],
							this.args[6], this.args[7]);
					break;
				case 9:
					this.result = m.invoke(LongTaskRunner.this.target,
							this.args[0], this.args[1], this.args[2],
							this.args[3], this.args[4], this.args[5],
							this.args[6], this.args[7], this.args[8]);
					break;
				case 10:
					this.result = m.invoke(LongTaskRunner.this.target,
							this.args[0], this.args[1], this.args[2],
							this.args[3], this.args[4], this.args[5],
							this.args[6], this.args[7], this.args[8],
							this.args[9]);
					break;
				case 11:
					this.result = m.invoke(LongTaskRunner.this.target,
							this.args[0], this.args[1], this.args[2],
							this.args[3], this.args[4], this.args[5],
							this.args[6], this.args[7], this.args[8],
							this.args[9], this.args[10]);
					break;
				case 12:
					this.result = m.invoke(LongTaskRunner.this.target,
							this.args[0], this.args[1], this.args[2],
							this.args[3], this.args[4], this.args[5],
							this.args[6], this.args[7], this.args[8],
							this.args[9], this.args[10], this.args[11]);
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Here target and method are this Task's callback fields, not the owner.
			if (target != null) {
				waitForResult(new Runnable() {
					@Override
					public void run() {
						try {
							// The callback is usually an anonymous class of another package.
							method.setAccessible(true);
							method.invoke(target, result);
						}  catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}

						// Inside Task the name result means the Task's own field, so getOuter() is
						// needed to set the runner's field that ends waitForResult; methodName
						// serves as the non-null value.
						getOuter().result = methodName;
					}
				});
			}

			Log.w("LongTask", this.methodName + " exit");
			return null;
		}

		private LongTaskRunner getOuter() {
			return LongTaskRunner.this;
		}
	}

	/**
	 * Must run off the main thread, because the posted runnable runs on the main looper and is
	 * what normally sets result; the loop checks every 100 ms.
	 */
	public Object waitForResult(Runnable run) {
		result = null;
		postToMain(run);
		while (result == null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public Future<Object> submit(Object ... args) {
		return executor.submit(new Task(args));

	}

	/**
	 * Any non-null value ends a pending waitForResult.
	 */
	public void setResult(Object result) {
		this.result = result;
	}

	public void postToMain(Runnable run) {
		// Created on first use from the main looper of the application context stored by the
		// constructor.
		if (handler == null) {
			handler = new Handler(context.getMainLooper());
		}

		handler.post(run);
	}
}
