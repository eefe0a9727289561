/*
 * Tests the InvokerManager from Reflect. It builds proxies of small interfaces onto a method found
 * by name, by name and argument types, or by the interface method alone. It also calls methods
 * through invokePublic and through Invoker objects made from Method.
 */
package com.gartalix.commons.reflect;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class InvokerTest {

	public static class Calc {
		public int base = 10;

		public int add(int x) {
			return base + x;
		}

		public static int twice(int x) {
			return 2 * x;
		}
	}

	public interface Twice {
		int twice(int x);
	}

	public interface Add {
		int add(Calc calc, int x);
	}

	public interface LongAbs {
		long abs(long x);
	}

	public interface Length {
		int length(String s);
	}

	@Test
	void byNameTakesTheOverloadThatFitsAndKeepsObjectMethods() {
		InvokerManager manager = Reflect.getInvokerManager();
		// -5_000_000_000 is outside the int range, so only the long overload of abs can return
		// 5_000_000_000.
		LongAbs abs = manager.newInvoker(LongAbs.class, Math.class, "abs");
		assertEquals(5_000_000_000L, abs.abs(-5_000_000_000L));
		assertEquals(5_000_000_000L, manager.newInvoker(LongAbs.class, Math.class).abs(-5_000_000_000L));
		// The String argument serves as the receiver of String.length.
		Length length = manager.newInvoker(Length.class, String.class);
		assertEquals(3, length.length("abc"));

		for (Object proxy : new Object[] { abs, length }) {
			assertNotNull(String.valueOf(proxy));
			// Object methods on the proxy are expected to keep identity semantics.
			assertEquals(System.identityHashCode(proxy), proxy.hashCode());
			assertTrue(proxy.equals(proxy));
			assertFalse(proxy.equals(new Object()));
		}
	}

	@Test
	void fiveCalls() throws Exception {
		InvokerManager manager = Reflect.getInvokerManager();
		Calc calc = new Calc();

		assertEquals(15, manager.invokePublic(calc, "add", 5));
		// invokePublic reaches the static twice through an instance.
		assertEquals(8, manager.invokePublic(calc, "twice", 4));
		assertThrows(NoSuchMethodException.class, () -> manager.invokePublic(calc, "missing", 1));

		Invoker add = manager.newInvoker(Calc.class.getMethod("add", int.class));
		assertEquals(15, add.invoke(calc, new Object[] { 5 }));
		assertEquals(8, manager.newInvoker(Calc.class.getMethod("twice", int.class)).invoke(null, new Object[] { 4 }));

		Class<?>[] intArg = { int.class };
		assertEquals(8, manager.newInvoker(Twice.class, Calc.class, "twice", intArg, int.class).twice(4));
		// The Calc first parameter of Add becomes the receiver of the instance method add, so 10 +
		// 5 gives 15.
		assertEquals(15, manager.newInvoker(Add.class, Calc.class, "add", intArg, int.class).add(calc, 5));
		assertEquals(6, manager.newInvoker(Twice.class, Calc.class, "twice").twice(3));
		assertEquals(11, manager.newInvoker(Add.class, Calc.class, "add").add(calc, 1));
		assertEquals(2, manager.newInvoker(Twice.class, Calc.class).twice(1));
		assertEquals(12, manager.newInvoker(Add.class, Calc.class).add(calc, 2));
	}
}
