/*
 * Walks cable networks outward from a block position with breadth-first searches over the six
 * neighbours. Each search marks a position as visited as soon as it is seen and inspects the
 * world.q object there. It enqueues a neighbour for expansion only when its world.a value equals
 * Main.cable.cm. findMonitor stops after MAX_CABLE_LENGTH layers and returns the first
 * TileEntityMonitor it finds. findConnectedComputer returns the first TileEntityComputer with no
 * depth limit, and scanNetwork collects every reachable IPeripheral under a name built from its
 * type and a count.
 */
package com.belvelio.computer;

import com.belvelio.blocks.TileEntityComputer;
import com.belvelio.blocks.TileEntityMonitor;
import com.belvelio.main.Main;

import dan200.computer.api.IPeripheral;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import net.minecraftforge.common.ForgeDirection;

import unnamed.any;
import unnamed.yc;

public class PeripheralScanner {
    /**
     * This counts search layers, not blocks. With 16, positions up to 16 steps from the start are
     * examined, and cables found on the last layer are queued but never expanded.
     */
    private static final int MAX_CABLE_LENGTH = 16;

    /**
     * 查找通过线缆连接的显示器
     * @return 找到的显示器，如果没有返回null
     */
    public static TileEntityMonitor findMonitor(yc world, int startX, int startY, int startZ) {
        Queue<String> queue = new LinkedList<>();
        Set<String> visited = new HashSet<>();
        
        // Positions are keyed as x,y,z strings for the HashSet. For example, (3,64,-2) becomes
        // 3,64,-2, and split(",") later recovers the negative value intact.
        String startNode = startX + "," + startY + "," + startZ;
        queue.add(startNode);
        visited.add(startNode);
        
        int[][] dirs = {{0,1,0},{0,-1,0},{1,0,0},{-1,0,0},{0,0,1},{0,0,-1}};
        int steps = 0;
        
        while (!queue.isEmpty() && steps < MAX_CABLE_LENGTH) {
            // Fixing size before the inner loop processes exactly one layer per pass, so steps
            // measures distance from the start.
            int size = queue.size();
            for(int k=0; k<size; k++) {
                String current = queue.poll();
                String[] parts = current.split(",");
                int cx = Integer.parseInt(parts[0]);
                int cy = Integer.parseInt(parts[1]);
                int cz = Integer.parseInt(parts[2]);
                
                for (int[] d : dirs) {
                    int nx = cx + d[0], ny = cy + d[1], nz = cz + d[2];
                    String key = nx + "," + ny + "," + nz;
                    if (visited.contains(key)) continue;
                    // A position is marked visited whether or not it is cable, so each non-cable
                    // block is examined once even when several cables touch it.
                    visited.add(key);
                    
                    // The world.q object is tested before the id, so a TileEntityMonitor is
                    // returned even at a position whose id matches Main.cable.cm.
                    int blockId = world.a(nx, ny, nz);
                    any te = world.q(nx, ny, nz);
                    
                    // 找到显示器
                    if (te instanceof TileEntityMonitor) {
                        return (TileEntityMonitor) te;
                    }
                    // 继续搜索线缆
                    else if (blockId == Main.cable.cm) {
                        queue.add(key);
                    }
                }
            }
            steps++;
        }
        return null;
    }
    
    /**
     * 扫描连接的外设
     * @param world 世界
     * @param startX 起始X坐标
     * @param startY 起始Y坐标
     * @param startZ 起始Z坐标
     * @return 外设映射表（键为外设名称，值为IPeripheral实例）
     */
    public static Map<String, IPeripheral> scanNetwork(yc world, int startX, int startY, int startZ) {
        Map<String, IPeripheral> found = new HashMap<>();
        Map<String, Integer> typeCounts = new HashMap<>();
        Queue<ChunkCoordinates> queue = new LinkedList<>();
        Set<ChunkCoordinates> visited = new HashSet<>();
        
        ChunkCoordinates start = new ChunkCoordinates(startX, startY, startZ);
        queue.add(start);
        // The start is marked visited up front, so only its neighbours are inspected and never its
        // own world.q object.
        visited.add(start);
        
        while(!queue.isEmpty()) {
            ChunkCoordinates curr = queue.poll();
            
            for (ForgeDirection dir : ForgeDirection.VALID_DIRECTIONS) {
                int nx = curr.posX + dir.offsetX, ny = curr.posY + dir.offsetY, nz = curr.posZ + dir.offsetZ;
                ChunkCoordinates next = new ChunkCoordinates(nx, ny, nz);
                
                if (visited.contains(next)) continue;
                visited.add(next);
                
                int blockId = world.a(nx, ny, nz);
                any te = world.q(nx, ny, nz);
                
                // Here the id test comes first, so a position matching Main.cable.cm is traversed
                // rather than recorded, even if its object is an IPeripheral.
                if (blockId == Main.cable.cm) {
                    queue.add(next);
                } else if (te instanceof IPeripheral) {
                    IPeripheral p = (IPeripheral) te;
                    String type = p.getType();
                    
                    // 生成唯一名称（如 drive_1, drive_2）
                    if (!typeCounts.containsKey(type)) {
                        typeCounts.put(type, 1);
                    } else {
                        typeCounts.put(type, typeCounts.get(type) + 1);
                    }
                    
                    // Counts follow search order per type, so the second peripheral of type drive
                    // found becomes drive_2.
                    String name = type + "_" + typeCounts.get(type);
                    found.put(name, p);
                }
            }
        }
        return found;
    }

    /**
     * Uses the same unbounded walk as scanNetwork but checks the world.q object before the id and
     * returns on the first TileEntityComputer. Otherwise it ends only when no unvisited cable
     * remains.
     */
    public static TileEntityComputer findConnectedComputer(yc world, int startX, int startY, int startZ) {
        Queue<ChunkCoordinates> queue = new LinkedList<>();
        Set<ChunkCoordinates> visited = new HashSet<>();
        
        ChunkCoordinates start = new ChunkCoordinates(startX, startY, startZ);
        queue.add(start);
        visited.add(start);
        
        while(!queue.isEmpty()) {
            ChunkCoordinates curr = queue.poll();
            
            for (ForgeDirection dir : ForgeDirection.VALID_DIRECTIONS) {
                int nx = curr.posX + dir.offsetX, ny = curr.posY + dir.offsetY, nz = curr.posZ + dir.offsetZ;
                ChunkCoordinates next = new ChunkCoordinates(nx, ny, nz);
                
                if (visited.contains(next)) continue;
                visited.add(next);
                
                int blockId = world.a(nx, ny, nz);
                any te = world.q(nx, ny, nz);
                
                if (te instanceof TileEntityComputer) {
                    return (TileEntityComputer) te;
                } else if (blockId == Main.cable.cm) {
                    queue.add(next);
                }
            }
        }
        return null;
    }
    
    /**
     * 坐标包装类
     */
    private static class ChunkCoordinates {
        int posX, posY, posZ;
        
        public ChunkCoordinates(int x, int y, int z) {
            this.posX = x;
            this.posY = y;
            this.posZ = z;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof ChunkCoordinates)) return false;
            ChunkCoordinates other = (ChunkCoordinates) obj;
            return posX == other.posX && posY == other.posY && posZ == other.posZ;
        }
        
        @Override
        public int hashCode() {
            // Combines the three coordinates with multiplier 31; for example, (1,2,3) gives 1 + 62
            // + 2883 = 2946. Equal coordinates always give equal hashes, which matches equals.
            return posX + posY * 31 + posZ * 31 * 31;
        }
    }
}
