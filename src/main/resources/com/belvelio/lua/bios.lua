-- BIOS of the Z16 and Z8 computers: runs startup.lua from the hard disk, then a Lua prompt on the monitor (Z16).
local COLS, ROWS, FG, BG = 53, 22, 0xFFFFFF, 0
local lines, input = {}, ""

local function draw()
  if not gpu then return end
  gpu.clear(BG)
  for i, l in ipairs(lines) do gpu.renderText(l, 0, (i - 1) * 16, FG) end
  gpu.renderText(("> " .. input):sub(-COLS), 0, #lines * 16, FG)
  gpu.sync()
end

-- With a gpu, print writes text lines on the monitor, scrolling up when it is full.
if gpu then
  print = function(...)
    local t = {}
    for i = 1, select("#", ...) do t[i] = tostring((select(i, ...))) end
    for l in (table.concat(t, " ") .. "\n"):gmatch("(.-)\n") do
      repeat
        table.insert(lines, l:sub(1, COLS))
        l = l:sub(COLS + 1)
        if #lines > ROWS - 1 then table.remove(lines, 1) end
      until l == ""
    end
    draw()
  end
end

-- Runs a loaded chunk; its results or its error (first line, without LuaJ's traceback) are printed.
local function run(f, err)
  if not f then return print(err) end
  local r = table.pack(pcall(f))
  if not r[1] then r[2] = tostring(r[2]):match("[^\n]*") end
  if r.n > 1 then print(table.unpack(r, 2, r.n)) end
end

local src = fs.read("startup.lua")
if src then run(load(src, "startup.lua", "t", _G)) end
draw()

while true do
  local e = { os.pullEvent() }
  if e[1] == nil then
    -- Z8: nothing queued yet, ask again on the next run.
    coroutine.yield()
  elseif e[1] == "char" then
    input = input .. e[2]
    draw()
  elseif e[1] == "key" and e[2] == 14 then
    input = input:sub(1, -2)
    draw()
  elseif e[1] == "key" and e[2] == 28 then
    local line = input
    input = ""
    print("> " .. line)
    local f, err = load("return " .. line, "lua", "t", _G)
    if not f then f, err = load(line, "lua", "t", _G) end
    run(f, err)
  end
end
