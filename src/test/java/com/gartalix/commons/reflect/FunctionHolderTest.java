/*
 * Tests a FunctionHolderManagerImpl registry keyed by class, method name and argument types.
 * Creating a holder registers nothing, registering with false keeps the holder already there, and
 * true replaces it.
 */
package com.gartalix.commons.reflect;

import static org.junit.jupiter.api.Assertions.*;

import com.gartalix.commons.reflect.functionHolder.FunctionHolderManagerImpl;
import org.junit.jupiter.api.Test;

class FunctionHolderTest {

	@Test
	void registerKeepsOrReplaces() throws Exception {
		FunctionHolderManager manager = new FunctionHolderManagerImpl();
		Class<?>[] args = { int.class, int.class };
		FunctionHolder first = manager.createFunctionHolder(Math.class, "max", args);
		// createFunctionHolder must not register what it creates.
		assertNull(manager.getFunctionHolder(Math.class, "max", args));

		manager.registerFunctionHolder(Math.class, "max", args, first, false);
		assertSame(first, manager.getFunctionHolder(Math.class, "max", args));

		FunctionHolder second = manager.createFunctionHolder(Math.class, "max", args);
		manager.registerFunctionHolder(Math.class, "max", args, second, false);
		assertSame(first, manager.getFunctionHolder(Math.class, "max", args));
		manager.registerFunctionHolder(Math.class, "max", args, second, true);
		assertSame(second, manager.getFunctionHolder(Math.class, "max", args));

		// A null target fits the static Math.max, so max(3, 9) is 9.
		assertEquals(9, second.getInvoker().invoke(null, 3, 9));
	}
}
