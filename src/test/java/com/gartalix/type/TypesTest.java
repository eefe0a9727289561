/*
 * Checks the singleton type objects and the lookup helpers in TypeManager and Types against what
 * each type's code returns.
 */
package com.gartalix.type;

import static org.junit.jupiter.api.Assertions.*;

import com.gartalix.exception.NotSupport;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class TypesTest {

    @Test
    void generatedGetTypeAndIsNumber() {
        // A Boolean maps to TypeBoolean, while a plain string falls back to TypeUnknown.
        assertSame(TypeBoolean.INSTANCE, TypeManager.GET_TYPE.getType(Boolean.TRUE));
        assertSame(TypeUnknown.INSTANCE, TypeManager.GET_TYPE.getType("x"));
        // isNumber answers null for a Boolean, a string and null alike.
        assertNull(Types.isNumber(Boolean.TRUE));
        assertNull(Types.isNumber("x"));
        assertNull(Types.isNumber(null));
    }

    @Test
    void typesAnswerAsTheirCodeSays() {
        assertTrue(TypeAny.INSTANCE.isType("x"));
        // TypeAny accepts any value and prints it as "ANY", but converting to it throws
        // NotSupport.
        assertEquals("ANY", TypeAny.INSTANCE.valueToString(1));
        assertEquals("Any", TypeAny.INSTANCE.name());
        assertThrows(NotSupport.class, () -> TypeAny.INSTANCE.toType(1));

        // TypeVoid rejects even null.
        assertFalse(TypeVoid.INSTANCE.isType(null));
        assertEquals("void", TypeVoid.INSTANCE.valueToString(1));
        assertEquals(Types.TYPE_ENUM.VOID, TypeVoid.INSTANCE.getEnum());

        assertFalse(TypeUnknown.INSTANCE.isType("x"));
        assertThrows(NotSupport.class, () -> TypeUnknown.INSTANCE.valueToString("x"));

        TypeBoolean b = TypeBoolean.INSTANCE;
        assertTrue(b.isType(false));
        assertFalse(b.isType("true"));
        assertFalse(b.typeIsNumber());
        assertEquals(Boolean.TRUE, b.strToType("true"));
        assertEquals(Boolean.FALSE, b.toType("false"));
        // The literal text "null" gives null, not false.
        assertNull(b.strToType("null"));
        // A non-boolean number such as 2 converts to TRUE.
        assertEquals(Boolean.TRUE, b.toType(2));
        assertEquals("false", b.valueToString(false));
    }

    @Test
    void exponentTextIsPlainDecimalInAnyLocale() {
        // The default locale is saved and restored in finally, so the switch to Germany, which
        // writes a comma as its decimal separator, cannot leak into other tests.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            // The exponent is expanded into plain decimal with a dot: 1.5E-3 becomes 0.0015 and
            // 1.25E1 becomes 12.5.
            assertEquals("0.0015", AbstractType.parseNumberE("1.5E-3"));
            assertEquals("12.5", AbstractType.parseNumberE("1.25E1"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
