// Stand-in for Realm Java 3.x (io.realm.RealmObjectSchema): the fields of one class, their types
// and required flags.
package io.realm;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RealmObjectSchema {
    private final String className;
    private final Map<String, Object> fieldTypes = new LinkedHashMap<>();
    private final Set<String> required = new HashSet<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        put(fieldName, fieldType);
        if (fieldType.isPrimitive() || Arrays.asList(attributes).contains(FieldAttribute.REQUIRED)) {
            required.add(fieldName);
        }
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        put(fieldName, objectSchema);
        return this;
    }

    /**
     * A change to the state the field already has, or to a link field, goes through silently here,
     * whereas the library throws on both.
     */
    public RealmObjectSchema setRequired(String fieldName, boolean isRequired) {
        if (!fieldTypes.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field does not exist: " + className + "." + fieldName);
        }
        if (isRequired) {
            required.add(fieldName);
        } else {
            required.remove(fieldName);
        }
        return this;
    }

    private void put(String fieldName, Object type) {
        if (fieldTypes.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists: " + className + "." + fieldName);
        }
        fieldTypes.put(fieldName, type);
    }
}
