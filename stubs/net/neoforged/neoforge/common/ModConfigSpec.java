// Stand-in for the Minecraft/NeoForge server: NeoForge's config spec, the keys a mod defines with their
// defaults, read from and written to a TOML file through night-config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Predicate;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Each value present in the file with the right type, within its range, replaces the default; a
     * missing or invalid one goes back to the default, and the file is then written corrected.
     */
    public void load(Path file) {
        CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
        new TomlParser().parse(file, config, ParsingMode.REPLACE, FileNotFoundAction.READ_NOTHING);
        boolean corrected = false;
        for (ConfigValue<?> value : values) {
            corrected |= !value.read(config);
        }
        if (corrected) {
            try {
                Files.createDirectories(file.getParent());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            new TomlWriter().write(config, file, WritingMode.REPLACE);
        }
    }

    public static class Builder {
        private final List<String> sections = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        /**
         * A pending comment is not used here and goes to the next defined value; the real builder
         * attaches it to the pushed section.
         */
        public Builder push(String section) {
            sections.add(section);
            return this;
        }

        public Builder pop() {
            sections.remove(sections.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(path(name), defaultValue, defaultValue.getClass()::isInstance));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path(name), defaultValue, o -> o instanceof List<?> list && list.stream().allMatch(elementValidator)));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(sections);
            path.add(name);
            return path;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        String comment;
        private T value;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
        }

        /**
         * Before load this returns the default, whereas the real class refuses to read a value
         * whose config is not loaded.
         */
        public T get() {
            return value;
        }

        /**
         * Only the in-memory value changes in this stub; the real set also writes the value into
         * the loaded config.
         */
        public void set(T value) {
            this.value = value;
        }

        /** Takes the file's value when valid, else the default, which is put in the config; false when corrected. */
        @SuppressWarnings("unchecked")
        boolean read(CommentedConfig config) {
            Object read = config.get(path);
            boolean valid = read != null && validator.test(read);
            value = valid ? (T) read : defaultValue;
            if (!valid) config.set(path, defaultValue);
            if (comment != null) config.setComment(path, comment);
            return valid;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, o -> o instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, o -> o instanceof Integer i && i >= min && i <= max);
        }
    }
}
