/*
 * Keeps recycling-value multipliers: per-player boosters, one server-wide booster, and weekly
 * happy hours read from boosters.yml. The constructor loads the YAML into the shared boosterConfig
 * and rebuilds unexpired boosters. It then builds the happy-hour list from the same config and
 * starts repeating scheduler tasks. Each minute one task drops expired boosters and rewrites the
 * file, another turns an active happy hour into a server booster when none is live, and a third
 * announces happy hours about five minutes ahead. Callers read the effective rate through
 * getTotalBoosterMultiplier, which multiplies the player and server rates; each is 1.0 when absent
 * or expired.
 */
package com.yourname.recycler.managers;

import com.yourname.recycler.Recycler;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * State lives in memory and is written back to boosters.yml after each activation and on each
 * one-minute cleanup.
 */
public class BoosterManager {

    private final Recycler plugin;
    private final File boosterFile;
    /**
     * Shared by loadBoosters, saveBoosters and setupHappyHours, and assigned in loadBoosters, so
     * that call must come first. Saves write this whole object, so the happy_hours section read
     * from disk goes back out unchanged.
     */
    private FileConfiguration boosterConfig;
    
    /**
     * Holds at most one booster per player UUID; a new activation replaces the old entry instead
     * of stacking. Entries can outlive their expiry until the next cleanup, so readers check
     * isExpired themselves.
     */
    private Map<UUID, PlayerBooster> playerBoosters;
    /**
     * Null when no server-wide booster is running; happy-hour activation and manual activation
     * both overwrite this single slot.
     */
    private ServerBooster serverBooster;
    private List<HappyHour> happyHours;
    
    /**
     * Stays null when no happy hours are configured, because the task is only scheduled for a
     * non-empty list.
     */
    private BukkitTask happyHourTask;
    private BukkitTask announcementTask;

    public BoosterManager(Recycler plugin) {
        this.plugin = plugin;
        this.boosterFile = new File(plugin.getDataFolder(), "boosters.yml");
        this.playerBoosters = new ConcurrentHashMap<>();
        this.serverBooster = null;
        this.happyHours = new ArrayList<>();
        
        // Order matters: setupHappyHours reads boosterConfig, which loadBoosters assigns.
        loadBoosters();
        setupHappyHours();
        startAnnouncementTask();
    }
    
    // Class to store player boosters
    public static class PlayerBooster {
        private final UUID playerId;
        private final double multiplier;
        private final long expirationTime;
        
        public PlayerBooster(UUID playerId, double multiplier, long durationMinutes) {
            this.playerId = playerId;
            this.multiplier = multiplier;
            // Expiry is an absolute wall-clock time in milliseconds; 30 minutes from a start at t
            // gives t + 1,800,000. A duration of 0 makes the booster expired at once.
            this.expirationTime = System.currentTimeMillis() + (durationMinutes * 60 * 1000);
        }
        
        public UUID getPlayerId() {
            return playerId;
        }
        
        public double getMultiplier() {
            return multiplier;
        }
        
        public long getExpirationTime() {
            return expirationTime;
        }
        
        public boolean isExpired() {
            return System.currentTimeMillis() >= expirationTime;
        }
        
        public long getRemainingTimeMillis() {
            // Clamped at zero so the formatters never show negative time once expired.
            return Math.max(0, expirationTime - System.currentTimeMillis());
        }
        
        public String getRemainingTimeFormatted() {
            long remainingMillis = getRemainingTimeMillis();
            // Minutes are not wrapped into hours: 7,505,000 ms left is 7505 s, giving "125:05".
            long seconds = remainingMillis / 1000;
            long minutes = seconds / 60;
            seconds %= 60;
            
            return String.format("%02d:%02d", minutes, seconds);
        }
    }
    
    // Class to store server-wide boosters
    public static class ServerBooster {
        private final String name;
        private final double multiplier;
        private final long expirationTime;
        
        public ServerBooster(String name, double multiplier, long durationMinutes) {
            this.name = name;
            this.multiplier = multiplier;
            this.expirationTime = System.currentTimeMillis() + (durationMinutes * 60 * 1000);
        }
        
        public String getName() {
            return name;
        }
        
        public double getMultiplier() {
            return multiplier;
        }
        
        public long getExpirationTime() {
            return expirationTime;
        }
        
        public boolean isExpired() {
            return System.currentTimeMillis() >= expirationTime;
        }
        
        public long getRemainingTimeMillis() {
            return Math.max(0, expirationTime - System.currentTimeMillis());
        }
        
        public String getRemainingTimeFormatted() {
            long remainingMillis = getRemainingTimeMillis();
            long seconds = remainingMillis / 1000;
            long minutes = seconds / 60;
            // Hours are split out here: 3,725,000 ms is 3725 s, that is 62 minutes and 5 seconds,
            // giving "01:02:05".
            long hours = minutes / 60;
            minutes %= 60;
            seconds %= 60;
            
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
    }
    
    // Class to store happy hours
    public static class HappyHour {
        private final String name;
        private final double multiplier;
        private final int dayOfWeek;  // 1 = Sunday, 7 = Saturday
        private final int hourOfDay;  // 24-hour format
        private final int durationMinutes;
        
        public HappyHour(String name, double multiplier, int dayOfWeek, int hourOfDay, int durationMinutes) {
            this.name = name;
            this.multiplier = multiplier;
            this.dayOfWeek = dayOfWeek;
            this.hourOfDay = hourOfDay;
            this.durationMinutes = durationMinutes;
        }
        
        public String getName() {
            return name;
        }
        
        public double getMultiplier() {
            return multiplier;
        }
        
        public int getDayOfWeek() {
            return dayOfWeek;
        }
        
        public int getHourOfDay() {
            return hourOfDay;
        }
        
        public int getDurationMinutes() {
            return durationMinutes;
        }
        
        public boolean isActive() {
            // Calendar.getInstance uses the default time zone, so the window follows the server's
            // local clock.
            Calendar now = Calendar.getInstance();
            int currentDayOfWeek = now.get(Calendar.DAY_OF_WEEK);
            int currentHourOfDay = now.get(Calendar.HOUR_OF_DAY);
            int currentMinute = now.get(Calendar.MINUTE);
            
            // Active from the start hour on its day for the whole duration, later hours and a run
            // past midnight into the following days included
            int daysSinceStart = (currentDayOfWeek - dayOfWeek + 7) % 7;
            // Example with a Saturday (7) 23:00 start lasting 180 minutes: at Sunday (1) 00:30,
            // daysSinceStart is (1 - 7 + 7) % 7 = 1 and minutesSinceStart is (24 + 0 - 23) * 60 +
            // 30 = 90, inside the window. On Saturday at 22:00 the value is -60, so the happy hour
            // is inactive before its start hour.
            int minutesSinceStart = (daysSinceStart * 24 + currentHourOfDay - hourOfDay) * 60 + currentMinute;
            // The end is exclusive: exactly durationMinutes after the start, the window has
            // closed.
            return minutesSinceStart >= 0 && minutesSinceStart < durationMinutes;
        }
        
        public long getNextOccurrence() {
            Calendar now = Calendar.getInstance();
            // Working on a clone keeps now intact for the comparison below.
            Calendar next = (Calendar) now.clone();
            
            // Set to next occurrence of this day and hour
            next.set(Calendar.DAY_OF_WEEK, dayOfWeek);
            next.set(Calendar.HOUR_OF_DAY, hourOfDay);
            next.set(Calendar.MINUTE, 0);
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            
            // If we've already passed this time this week, go to next week
            if (next.before(now)) {
                // Setting DAY_OF_WEEK resolves within the Calendar's current week and can land
                // before now. Example: at Wednesday 13:00, a Wednesday 12:00 slot resolves to
                // today, is in the past, and becomes next Wednesday 12:00. While a happy hour is
                // running, its start is already past, so the result is next week's start.
                next.add(Calendar.WEEK_OF_YEAR, 1);
            }
            
            return next.getTimeInMillis();
        }
        
        public String getNextOccurrenceFormatted() {
            Calendar next = Calendar.getInstance();
            next.setTimeInMillis(getNextOccurrence());
            
            // Full weekday name and 24-hour time in the default locale, e.g. "Saturday, 20:00"
            // with an English locale.
            SimpleDateFormat format = new SimpleDateFormat("EEEE, HH:mm");
            return format.format(next.getTime());
        }
    }
    
    private void loadBoosters() {
        // Create file if it doesn't exist
        if (!boosterFile.exists()) {
            // Writes the default happy hours to disk so the load below reads them like any edited
            // file.
            saveDefaultBoosterConfig();
        }
        
        boosterConfig = YamlConfiguration.loadConfiguration(boosterFile);
        
        // Load player boosters
        ConfigurationSection playerSection = boosterConfig.getConfigurationSection("players");
        if (playerSection != null) {
            for (String uuidStr : playerSection.getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(uuidStr);
                    // Missing fields fall back to 1.0 and 0; an expiration of 0 fails the check
                    // below, so such an entry is dropped.
                    double multiplier = playerSection.getDouble(uuidStr + ".multiplier", 1.0);
                    long expirationTime = playerSection.getLong(uuidStr + ".expiration_time", 0);
                    
                    // Only add if booster hasn't expired
                    if (expirationTime > System.currentTimeMillis()) {
                        // Rounded down to whole minutes and then added to the new current time, so
                        // a reload shortens a booster by up to just under a minute. For example,
                        // 90 seconds left becomes 1 minute, and under 60 seconds left becomes 0,
                        // which gives an entry that is already expired.
                        long remainingMinutes = (expirationTime - System.currentTimeMillis()) / (60 * 1000);
                        playerBoosters.put(uuid, new PlayerBooster(uuid, multiplier, remainingMinutes));
                    }
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid UUID in boosters.yml: " + uuidStr);
                }
            }
        }
        
        // Load server booster
        if (boosterConfig.contains("server.active") && boosterConfig.getBoolean("server.active")) {
            String name = boosterConfig.getString("server.name", "Server Booster");
            double multiplier = boosterConfig.getDouble("server.multiplier", 1.5);
            long expirationTime = boosterConfig.getLong("server.expiration_time", 0);
            
            // Only set if booster hasn't expired
            if (expirationTime > System.currentTimeMillis()) {
                long remainingMinutes = (expirationTime - System.currentTimeMillis()) / (60 * 1000);
                serverBooster = new ServerBooster(name, multiplier, remainingMinutes);
            }
        }
        
        // Start task to remove expired boosters
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::cleanupExpiredBoosters, 20L, 20 * 60L);
    }
    
    private void saveDefaultBoosterConfig() {
        // The fresh config holds only happy-hour entries, so the new file has no players or server
        // section and loadBoosters finds nothing to restore.
        boosterConfig = new YamlConfiguration();
        
        // Set up default happy hours
        boosterConfig.set("happy_hours.enabled", true);
        
        // Saturday evening happy hour (20:00, 120 minutes)
        boosterConfig.set("happy_hours.weekend_evening.name", "Weekend Evening Bonus");
        boosterConfig.set("happy_hours.weekend_evening.multiplier", 2.0);
        // Stored as the Calendar constant so it matches Calendar.DAY_OF_WEEK as read in
        // HappyHour.isActive.
        boosterConfig.set("happy_hours.weekend_evening.day_of_week", Calendar.SATURDAY);
        boosterConfig.set("happy_hours.weekend_evening.hour", 20);
        boosterConfig.set("happy_hours.weekend_evening.duration_minutes", 120);
        
        // Wednesday lunch time happy hour (12:00, 60 minutes)
        boosterConfig.set("happy_hours.weekday_lunch.name", "Weekday Lunch Break");
        boosterConfig.set("happy_hours.weekday_lunch.multiplier", 1.5);
        boosterConfig.set("happy_hours.weekday_lunch.day_of_week", Calendar.WEDNESDAY);
        boosterConfig.set("happy_hours.weekday_lunch.hour", 12);
        boosterConfig.set("happy_hours.weekday_lunch.duration_minutes", 60);
        
        try {
            boosterConfig.save(boosterFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save default booster configuration!");
            e.printStackTrace();
        }
    }
    
    private void saveBoosters() {
        // Save player boosters
        boosterConfig.set("players", null); // Clear existing data
        
        // Because the players section was just cleared, boosters removed from the map or already
        // expired disappear from the file.
        for (Map.Entry<UUID, PlayerBooster> entry : playerBoosters.entrySet()) {
            UUID uuid = entry.getKey();
            PlayerBooster booster = entry.getValue();
            
            if (!booster.isExpired()) {
                boosterConfig.set("players." + uuid.toString() + ".multiplier", booster.getMultiplier());
                boosterConfig.set("players." + uuid.toString() + ".expiration_time", booster.getExpirationTime());
            }
        }
        
        // Save server booster
        if (serverBooster != null && !serverBooster.isExpired()) {
            boosterConfig.set("server.active", true);
            boosterConfig.set("server.name", serverBooster.getName());
            boosterConfig.set("server.multiplier", serverBooster.getMultiplier());
            boosterConfig.set("server.expiration_time", serverBooster.getExpirationTime());
        } else {
            // Only the flag is reset; the old name, multiplier and expiration keys stay in the
            // file, and loadBoosters ignores them while the flag is false.
            boosterConfig.set("server.active", false);
        }
        
        try {
            boosterConfig.save(boosterFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save booster data!");
            e.printStackTrace();
        }
    }
    
    private void setupHappyHours() {
        // A missing flag counts as enabled; an explicit false leaves the list empty and starts no
        // happy-hour task.
        if (!boosterConfig.getBoolean("happy_hours.enabled", true)) {
            return;
        }
        
        ConfigurationSection happyHourSection = boosterConfig.getConfigurationSection("happy_hours");
        if (happyHourSection == null) {
            return;
        }
        
        for (String key : happyHourSection.getKeys(false)) {
            // The enabled flag sits beside the happy-hour entries in the same section, so it is
            // skipped by name; any other non-section value is skipped below.
            if (key.equals("enabled")) {
                continue;
            }
            
            ConfigurationSection hourSection = happyHourSection.getConfigurationSection(key);
            if (hourSection == null) {
                continue;
            }
            
            String name = hourSection.getString("name", "Happy Hour");
            double multiplier = hourSection.getDouble("multiplier", 1.5);
            // Defaults for missing fields are Sunday, 12:00, 60 minutes and a 1.5 multiplier.
            int dayOfWeek = hourSection.getInt("day_of_week", Calendar.SUNDAY);
            int hour = hourSection.getInt("hour", 12);
            int durationMinutes = hourSection.getInt("duration_minutes", 60);
            
            happyHours.add(new HappyHour(name, multiplier, dayOfWeek, hour, durationMinutes));
        }
        
        // Start task to check for happy hours
        if (!happyHours.isEmpty()) {
            // Checks once a minute, first after 20 ticks.
            happyHourTask = plugin.getServer().getScheduler().runTaskTimer(plugin, this::checkHappyHours, 20L, 20 * 60L);
        }
    }
    
    /**
     * A per-minute task turns an active happy hour into the server booster. When windows overlap,
     * only the first active entry in list order counts.
     */
    private void checkHappyHours() {
        HappyHour activeHappyHour = null;
        
        for (HappyHour happyHour : happyHours) {
            if (happyHour.isActive()) {
                activeHappyHour = happyHour;
                break;
            }
        }
        
        // A live server booster, whether manual or from an earlier check, blocks activation, which
        // keeps the same happy hour from restarting every minute. The new booster runs its full
        // duration from this moment, not from the scheduled start: a 20:00 slot of 120 minutes
        // first seen at 21:00 lasts until 23:00. If a booster expires while the window is still
        // open, the next check starts a fresh full-length one.
        if (activeHappyHour != null && (serverBooster == null || serverBooster.isExpired())) {
            // activateServerBooster also broadcasts its own message, so players see two
            // announcements.
            activateServerBooster(activeHappyHour.getName(), activeHappyHour.getMultiplier(), activeHappyHour.getDurationMinutes());
            
            // Announce happy hour
            for (Player player : Bukkit.getOnlinePlayers()) {
                // The int cast truncates the bonus: 1.5 shows +50% and 1.255 shows +25%.
                player.sendMessage(ChatColor.GREEN + "✦ " + ChatColor.YELLOW + activeHappyHour.getName() + 
                        ChatColor.GREEN + " is now active! " + ChatColor.YELLOW + "+" + 
                        (int)((activeHappyHour.getMultiplier() - 1) * 100) + "% " + 
                        ChatColor.GREEN + "recycling value for the next " + 
                        ChatColor.YELLOW + activeHappyHour.getDurationMinutes() + " minutes!");
            }
        }
    }
    
    /**
     * Scheduled even when no happy hours exist, in which case the loop does nothing. The first run
     * comes after one minute.
     */
    private void startAnnouncementTask() {
        announcementTask = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            // Announce upcoming happy hours
            for (HappyHour happyHour : happyHours) {
                long nextOccurrence = happyHour.getNextOccurrence();
                long timeUntil = nextOccurrence - System.currentTimeMillis();
                
                // Announce 5 minutes before: the check runs every minute, so only the one in the
                // fifth minute before the start announces
                if (timeUntil > 4 * 60 * 1000 && timeUntil <= 5 * 60 * 1000) {
                    for (Player player : Bukkit.getOnlinePlayers()) {
                        player.sendMessage(ChatColor.GREEN + "✦ " + ChatColor.YELLOW + happyHour.getName() + 
                                ChatColor.GREEN + " starts in " + ChatColor.YELLOW + "5 minutes" + 
                                ChatColor.GREEN + "! Get ready to recycle!");
                    }
                    // Stops after the first happy hour in list order announces, so two starting in
                    // the same minute produce one message.
                    break;
                }
            }
        }, 20L * 60, 20L * 60); // Check every minute
    }
    
    /**
     * Removes expired entries from memory, then rewrites the file on every run, even when nothing
     * changed.
     */
    private void cleanupExpiredBoosters() {
        // Remove expired player boosters
        playerBoosters.entrySet().removeIf(entry -> entry.getValue().isExpired());
        
        // Remove expired server booster
        if (serverBooster != null && serverBooster.isExpired()) {
            serverBooster = null;
        }
        
        saveBoosters();
    }
    
    public void activatePlayerBooster(UUID playerId, double multiplier, long durationMinutes) {
        // Replaces any existing booster for this player rather than adding to it, and saves at
        // once so a restart keeps it.
        playerBoosters.put(playerId, new PlayerBooster(playerId, multiplier, durationMinutes));
        saveBoosters();
        
        // Bukkit.getPlayer returns null for offline players, who get no message but still receive
        // the booster.
        Player player = Bukkit.getPlayer(playerId);
        if (player != null) {
            player.sendMessage(ChatColor.GREEN + "✦ Your personal recycling booster has been activated! " + 
                    ChatColor.YELLOW + "+" + (int)((multiplier - 1) * 100) + "% " + 
                    ChatColor.GREEN + "recycling value for " + 
                    ChatColor.YELLOW + durationMinutes + " minutes!");
        }
    }
    
    public void activateServerBooster(String name, double multiplier, long durationMinutes) {
        // Overwrites any running server booster, including one started by a happy hour.
        serverBooster = new ServerBooster(name, multiplier, durationMinutes);
        saveBoosters();
        
        Bukkit.broadcastMessage(ChatColor.GREEN + "✦ " + ChatColor.YELLOW + name + 
                ChatColor.GREEN + " has been activated! " + ChatColor.YELLOW + "+" + 
                (int)((multiplier - 1) * 100) + "% " + ChatColor.GREEN + "recycling value for all players!");
    }
    
    public double getPlayerBoosterMultiplier(UUID playerId) {
        PlayerBooster booster = playerBoosters.get(playerId);
        // The expiry check covers entries that cleanup has not yet removed.
        if (booster != null && !booster.isExpired()) {
            return booster.getMultiplier();
        }
        return 1.0;
    }
    
    public double getServerBoosterMultiplier() {
        if (serverBooster != null && !serverBooster.isExpired()) {
            return serverBooster.getMultiplier();
        }
        return 1.0;
    }
    
    /**
     * Multiplies the two rates: a 1.5 personal and a 2.0 server booster give 3.0; with neither,
     * the result is 1.0.
     */
    public double getTotalBoosterMultiplier(UUID playerId) {
        double playerMultiplier = getPlayerBoosterMultiplier(playerId);
        double serverMultiplier = getServerBoosterMultiplier();
        
        return playerMultiplier * serverMultiplier;
    }
    
    public void sendBoosterInfo(Player player) {
        player.sendMessage(ChatColor.GREEN + "===== Active Boosters =====");
        
        // Player booster
        PlayerBooster playerBooster = playerBoosters.get(player.getUniqueId());
        if (playerBooster != null && !playerBooster.isExpired()) {
            player.sendMessage(ChatColor.YELLOW + "Your personal booster: " + 
                    ChatColor.WHITE + "+" + (int)((playerBooster.getMultiplier() - 1) * 100) + "% " + 
                    ChatColor.GRAY + "(Expires in: " + playerBooster.getRemainingTimeFormatted() + ")");
        } else {
            player.sendMessage(ChatColor.YELLOW + "Your personal booster: " + ChatColor.GRAY + "None");
        }
        
        // Server booster
        if (serverBooster != null && !serverBooster.isExpired()) {
            player.sendMessage(ChatColor.YELLOW + "Server booster: " + 
                    ChatColor.WHITE + serverBooster.getName() + " (+" + 
                    (int)((serverBooster.getMultiplier() - 1) * 100) + "%) " + 
                    ChatColor.GRAY + "(Expires in: " + serverBooster.getRemainingTimeFormatted() + ")");
        } else {
            player.sendMessage(ChatColor.YELLOW + "Server booster: " + ChatColor.GRAY + "None");
        }
        
        // Total multiplier
        double totalMultiplier = getTotalBoosterMultiplier(player.getUniqueId());
        // Two decimals, so 3.0 prints as "3.00x".
        player.sendMessage(ChatColor.YELLOW + "Total multiplier: " + ChatColor.WHITE + 
                String.format("%.2fx", totalMultiplier));
        
        // Upcoming happy hours
        player.sendMessage("");
        player.sendMessage(ChatColor.GREEN + "===== Upcoming Happy Hours =====");
        // Set for every entry, active or not, so the empty message below appears only when no
        // happy hours are loaded.
        boolean hasUpcoming = false;
        
        for (HappyHour happyHour : happyHours) {
            // Shows as active whenever the current time falls in the window, even if a live server
            // booster kept checkHappyHours from applying it.
            if (happyHour.isActive()) {
                player.sendMessage(ChatColor.YELLOW + happyHour.getName() + ": " + 
                        ChatColor.WHITE + "ACTIVE NOW! (+" + 
                        (int)((happyHour.getMultiplier() - 1) * 100) + "%)");
                hasUpcoming = true;
            } else {
                player.sendMessage(ChatColor.YELLOW + happyHour.getName() + ": " + 
                        ChatColor.WHITE + "Next: " + happyHour.getNextOccurrenceFormatted() + 
                        " (+" + (int)((happyHour.getMultiplier() - 1) * 100) + "%)");
                hasUpcoming = true;
            }
        }
        
        if (!hasUpcoming) {
            player.sendMessage(ChatColor.GRAY + "No happy hours scheduled.");
        }
        
        player.sendMessage(ChatColor.GREEN + "================================");
    }
}
