/*
 * Tests the BeanHolder that Bean.getBeanHolder returns: it creates instances, reads and writes
 * fields by name, and keeps a private-field map that merges in the superclass's private fields.
 * Instantiation is expected to fail for an abstract class and for a class with no no-argument
 * constructor.
 */
package com.gartalix.commons.reflect;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BeanHolderTest {

	public static class Base {
		private int secret = 3;
		private int shadowed = 1;
	}

	public static class Item extends Base {
		private int shadowed = 2;
		private String name;
		public int count;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	@Test
	void readsAndWritesThroughHolders() throws Exception {
		BeanHolder<Item> holder = Bean.getBeanHolder(Item.class);
		Item item = holder.getNewInstance();
		holder.getFieldHolder("name").setValue(item, "a");
		assertEquals("a", item.getName());
		assertEquals("a", holder.getFieldHolder("name").getValue(item));

		holder.getFieldHolder("count").setValue(item, 5);
		assertEquals(5, item.count);
		assertEquals(5, holder.getFieldHolder("count").getValue(item));

		// the superclass's private field is merged in through its own holder
		assertEquals(3, holder.getPrivateFieldMap().get("secret").getValue(item));
		// a name the class declares again keeps the class's own field
		assertEquals(2, holder.getPrivateFieldMap().get("shadowed").getValue(item));
		// getFieldHolder must not see the superclass's private field, even though
		// getPrivateFieldMap holds it.
		assertNull(holder.getFieldHolder("secret"));
	}

	public static abstract class Shape {
	}

	public static class Named {
		public Named(String name) {
		}
	}

	@Test
	void failedInstantiationThrows() {
		// An abstract class cannot be instantiated, and Named has only a one-argument constructor.
		assertThrows(RuntimeException.class, () -> Bean.getBeanHolder(Shape.class).getNewInstance());
		assertThrows(RuntimeException.class, () -> Bean.getBeanHolder(Named.class).getNewInstance());
	}
}
